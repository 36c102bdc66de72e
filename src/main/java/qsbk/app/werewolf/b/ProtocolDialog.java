/*
 * Web-view dialog titled 用户协议 that shows the user agreement bundled in the app's assets.
 */
package qsbk.app.werewolf.b;

import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * 用户协议
 */
public class ProtocolDialog extends BaseWebViewDialog {

    public ProtocolDialog(Fragment fragment) {
        super(fragment);
    }

    public ProtocolDialog(Context context, boolean showBack) {
        super(context, showBack);
    }

    @Override
    protected void initView() {
        super.initView();
    }

    @Override
    protected void initData() {
        super.initData();
        mWebView.loadUrl("file:///android_asset/protocol.html");
    }

    @Override
    public String getMessage() {
        return "用户协议";
    }

    @Override
    protected boolean isSupportImmersiveNavigationBar() {
        return false;
    }
}
