/*
 * Web-view dialog for the newbie tutorial: initData loads the url passed in, or a configured help
 * address when there is none.
 */
package qsbk.app.werewolf.b;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import qsbk.app.werewolf.R;
import qsbk.app.werewolf.utils.ThemeUtils;

public class NewbieTutorialDialog extends BaseWebViewDialog {
    private String mUrl;

    public NewbieTutorialDialog(Fragment fragment) {
        super(fragment);
    }

    /**
     * Defaults to no back button.
     */
    public NewbieTutorialDialog(Context context, String url) {
        this(context, url, false);
    }

    public NewbieTutorialDialog(Context context, String url, boolean showBack) {
        super(context, showBack);
        mUrl = url;
    }

    @Override
    protected void initData() {
        super.initData();
        String url = mUrl;
        // A null or empty url, always the case with the Fragment constructor, falls back to
        // ThemeUtils.getRealStr(R.id.help_config).
        if (TextUtils.isEmpty(url)) {
            url = ThemeUtils.getRealStr(R.id.help_config);
        }
        mWebView.loadUrl(url);
    }

    @Override
    public String getMessage() {
        return "新手教程";
    }

    @Override
    protected boolean isSupportImmersiveNavigationBar() {
        // Immersive navigation bar is used only when no back button is shown.
        return !mShowBack;
    }
}
