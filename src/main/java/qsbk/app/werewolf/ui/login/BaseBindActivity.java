package qsbk.app.werewolf.ui.login;

import com.thirdparty.sns.SnsAuth;

import qsbk.app.werewolf.ui.common.RequestPermissionsActivity;
import qsbk.app.werewolf.utils.AccountManager;
import qsbk.app.werewolf.utils.ToastQueue;

/**
 * Third-party sign-in: runs the WeChat (1), QQ (2) or Weibo (3) authorization, keeps its token,
 * sns name, openid and expiry, then hands over to requestBind(platform).
 */
public abstract class BaseBindActivity extends RequestPermissionsActivity {
    protected String token;
    protected String sns;
    protected String openid;
    protected long expires;

    protected abstract void requestBind(int platform);

    public abstract void toMain();

    protected void toBindWechat() {
        authorize(1, "wechat");
    }

    protected void toBindQQ() {
        authorize(2, "qq");
    }

    protected void toBindSina() {
        authorize(3, "weibo");
    }

    private void authorize(final int platform, final String snsName) {
        SnsAuth.authorize(this, snsName, new SnsAuth.Listener() {
            @Override
            public void onComplete(String accessToken, String openId, long expiresIn) {
                token = accessToken;
                sns = snsName;
                openid = openId;
                expires = expiresIn;
                requestBind(platform);
            }

            @Override
            public void onError(String message) {
                hideSavingDialog();
                ToastQueue.show(message);
            }
        });
    }

    /**
     * A logged-in user waiting at the permission gate goes on to the home screen.
     */
    @Override
    protected void onPermissionsGranted() {
        if (AccountManager.getInstance().isLogin()) {
            toMain();
        }
    }
}
