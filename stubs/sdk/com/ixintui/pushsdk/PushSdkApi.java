// Stand-in for the ixintui push SDK: records the registration, no server.
package com.ixintui.pushsdk;

import android.content.Context;

public class PushSdkApi {
    public static boolean registered;
    public static String channel;
    public static String appVersion;
    public static String xiaomiAppId;

    public static void register(Context context, int flag, String channel, String appVersion) {
        register(context, flag, channel, appVersion, null, null);
    }

    public static void register(Context context, int flag, String channel, String appVersion, String xiaomiAppId, String xiaomiAppKey) {
        PushSdkApi.channel = channel;
        PushSdkApi.appVersion = appVersion;
        PushSdkApi.xiaomiAppId = xiaomiAppId;
        registered = true;
    }
}
