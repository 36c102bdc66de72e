/*
 * Reads the distribution channel from manifest meta-data, a per-device id, the app's version name
 * and code, and the system SDK level and release. Every method except getChannel(Context) and the
 * two system readers takes its context from AppUtils. HttpClient sends getDeviceId and
 * getAPPVersionCode with every request.
 */
package qsbk.app.core.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Channel, device and version information.
 */
public class DeviceUtils {

    /**
     * The channel from the manifest meta-data UMENG_CHANNEL; empty when there is none.
     */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get("UMENG_CHANNEL") != null) {
                // String.valueOf copes with meta-data values that the manifest stores as numbers
                // rather than text.
                return String.valueOf(info.metaData.get("UMENG_CHANNEL"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // own package
        }
        return "";
    }

    public static String getChannel() {
        return getChannel(AppUtils.getInstance().getAppContext());
    }

    /**
     * ANDROID_ID, or a random id kept in the preferences where there is none.
     */
    public static String getDeviceId() {
        String id = Settings.Secure.getString(AppUtils.getInstance().getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        // When ANDROID_ID is empty, a random UUID is made once, stored under device_id, and
        // returned on later calls.
        if (TextUtils.isEmpty(id)) {
            id = PreferenceUtils.instance().getString("device_id", null);
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString();
                PreferenceUtils.instance().putString("device_id", id);
            }
        }
        return id;
    }

    private static PackageInfo getPackageInfo() {
        Context context = AppUtils.getInstance().getAppContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // An empty PackageInfo gives a null version name and version code 0.
            return new PackageInfo();
        }
    }

    public static String getAppVersion() {
        return getPackageInfo().versionName;
    }

    public static int getAPPVersionCode() {
        return getPackageInfo().versionCode;
    }

    public static int getSystemSDKInt() {
        return Build.VERSION.SDK_INT;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }
}
