// Stand-in for the maker's event statistics SDK: keeps the config and the events until forceReport, no network.
package com.qiushibaike.statsdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class i {
    public static String appKey;
    public static boolean debug;
    public static String appVersion, channel, deviceId;
    public static final List<List<String>> events = new ArrayList<>();

    public static void init(String key, Context context) {
        appKey = key;
    }

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    public static void setAppInfo(String version, String appChannel, String device) {
        appVersion = version;
        channel = appChannel;
        deviceId = device;
    }

    public static synchronized void onEvent(Context context, String eventId, String label) {
        events.add(Arrays.asList(eventId, label));
    }

    public static synchronized void onEvent(Context context, String eventId, String a, String b, String c, String d) {
        events.add(Arrays.asList(eventId, a, b, c, d));
    }

    public static synchronized void forceReport(Context context) {
        events.clear();
    }
}
