// Stand-in for the WeChat, QQ and Weibo share SDKs: records the last share and reports it done, no network.
package com.thirdparty.sns;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SnsShare {
    /** Last share handed over: platform, title, text, image url, link. */
    public static String[] lastShare;

    public interface Listener {
        void onComplete(int platform);
    }

    public static void share(Context context, final int platform, String title, String text, String imageUrl, String url, final Listener listener) {
        lastShare = new String[]{String.valueOf(platform), title, text, imageUrl, url};
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform);
            }
        });
    }
}
