/*
 * Thin Logcat wrappers that write nothing unless the public static LOGGABLE flag has been set to
 * true; the one-argument d uses the tag "qsbk".
 */
package qsbk.app.core.utils;

import android.util.Log;

/**
 * Logcat output, written only while LOGGABLE is set.
 */
public class LogUtils {

    public static boolean LOGGABLE = false;
    private static final String TAG = "qsbk";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (LOGGABLE) {
            // String.valueOf turns a null message into "null".
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (LOGGABLE) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (LOGGABLE) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
