// Stand-in for the WeChat, QQ and Weibo sign-in SDKs: answers each authorization with a fresh token and a per-device openid for the platform, no network.
package com.thirdparty.sns;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class SnsAuth {
    public static final long EXPIRES_IN = 7200;

    /** Test hook: when set, the next authorizations fail with this message. */
    public static String failMessage;

    public interface Listener {
        void onComplete(String token, String openid, long expires);

        void onError(String message);
    }

    public static void authorize(Context context, String platform, final Listener listener) {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences("sns_auth", Context.MODE_PRIVATE);
        String openid = sp.getString(platform, null);
        if (openid == null) {
            openid = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(platform, openid).apply();
        }
        final String id = openid;
        final String error = failMessage;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    listener.onError(error);
                } else {
                    listener.onComplete(UUID.randomUUID().toString().replace("-", ""), id, EXPIRES_IN);
                }
            }
        });
    }
}
