package qsbk.app.werewolf.push;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.a.HttpClient;
import qsbk.app.core.utils.DeviceUtils;
import qsbk.app.core.utils.PreferenceUtils;
import qsbk.app.werewolf.utils.AccountManager;
import qsbk.app.werewolf.utils.UrlConfig;
import qsbk.app.werewolf.utils.WerewolfHttpCallback;

/**
 * Binds this device's push client to the server: to the logged-in user, or to no user. The
 * preference "pushUserBind" holds the user id the device is bound to ("" for none; cleared on
 * logout).
 */
public class PushBindUtils {

    private static final String KEY_BIND = "pushUserBind";

    /**
     * With login set and a user logged in, binds the device to that user; otherwise drops any
     * user binding and binds the device alone.
     */
    public static void toBindPush(boolean login) {
        final boolean toUser = login && AccountManager.getInstance().isLogin();
        final String userId = toUser ? String.valueOf(AccountManager.getInstance().getUserId()) : "";
        if (!toUser && !TextUtils.isEmpty(PreferenceUtils.instance().getString(KEY_BIND, ""))) {
            post(UrlConfig.PUSH_UNBIND, "");
        }
        post(toUser ? UrlConfig.PUSH_LOGIN_STATE_BIND : UrlConfig.PUSH_UNKNOWN_STATE_BIND, userId);
    }

    /**
     * Binds only when the stored binding is not for the current user.
     */
    public static void toBindPushIfNot() {
        String bound = PreferenceUtils.instance().getString(KEY_BIND, null);
        if (AccountManager.getInstance().isLogin()) {
            if (!String.valueOf(AccountManager.getInstance().getUserId()).equals(bound)) {
                toBindPush(true);
            }
        } else if (bound == null || !TextUtils.isEmpty(bound)) {
            toBindPush(false);
        }
    }

    private static void post(final String url, final String userId) {
        HttpClient.getInstance().post(url, new WerewolfHttpCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("device_id", DeviceUtils.getDeviceId());
                params.put("platform", "android");
                params.put("channel", DeviceUtils.getChannel());
                if (!TextUtils.isEmpty(userId)) {
                    params.put("user_id", userId);
                }
                return params;
            }

            @Override
            public void onSuccess(JSONObject response) {
                if (!UrlConfig.PUSH_UNBIND.equals(url)) {
                    PreferenceUtils.instance().putString(KEY_BIND, userId);
                }
            }
        }, "push_bind", true);
    }
}
