// Stand-in for the ixintui push SDK: records the registration, no server; delivers the messages it is handed as the
// push service would, to the receiver that the app declares in its manifest for ACTION_MESSAGE.
package com.ixintui.pushsdk;

import android.content.Context;
import android.content.Intent;

public class PushSdkApi {
    public static final String ACTION_MESSAGE = "com.ixintui.action.MESSAGE";
    public static final String EXTRA_MESSAGE = "message";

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

    /** A message pushed to this device: reaches the app once it has registered; answers whether it did. */
    public static boolean deliver(Context context, String message) {
        if (registered) {
            context.sendBroadcast(new Intent(ACTION_MESSAGE).setPackage(context.getPackageName()).putExtra(EXTRA_MESSAGE, message));
        }
        return registered;
    }
}
