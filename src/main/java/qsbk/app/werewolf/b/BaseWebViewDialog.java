/*
 * A full-screen dialog whose body holds a QsbkWebView. A progress view is shown while a page
 * starts loading and hidden when it finishes. The back button appears only when showBack is true,
 * which the Fragment constructor never sets. Nothing here loads a page; subclasses use mWebView
 * for that.
 */
package qsbk.app.werewolf.b;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import qsbk.app.core.web.ui.QsbkWebView;
import qsbk.app.werewolf.R;
import qsbk.app.werewolf.widget.WaitingProgressView;

public abstract class BaseWebViewDialog extends FullScreenInfoDialog {
    private WaitingProgressView loadingView;

    protected boolean mShowBack = false;
    protected QsbkWebView mWebView;

    public BaseWebViewDialog(Fragment fragment) {
        super(fragment);
    }

    public BaseWebViewDialog(Context context, boolean showBack) {
        this(context, R.style.SimpleDialog_Fullscreen, showBack);
    }

    public BaseWebViewDialog(Context context, int theme, boolean showBack) {
        super(context, theme);
        mShowBack = showBack;
    }

    @Override
    protected int getViewStubLayoutId() {
        return R.layout.dialog_protocal;
    }

    @Override
    protected void initView() {
        super.initView();
        loadingView = (WaitingProgressView) findViewById(R.id.loading);
        // The back button only dismisses the dialog; it does not navigate back inside the page.
        if (mShowBack) {
            setBack(R.drawable.ic_info_back, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        mWebView = (QsbkWebView) findViewById(R.id.protocol);
        // A transparent background lets the dialog frame show through the page.
        mWebView.setBackgroundColor(qsbk.app.werewolf.utils.WerewolfUtils.getColor(R.color.transparent));
        mWebView.setWebViewClient(new WebViewClient() {
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // loadingView comes from findViewById, so it is checked in case the layout lacks
                // it.
                if (loadingView != null) {
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.startLoading();
                }
            }

            public void onPageFinished(WebView view, String url) {
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                    loadingView.stopLoading();
                }
            }
        });
    }

    @Override
    protected boolean isSupportImmersiveNavigationBar() {
        return false;
    }

    /**
     * super.dismiss runs first and empties the container, then the WebView is destroyed. mWebView
     * is set in initView, so this expects initView to have run.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        mWebView.destroy();
    }
}
