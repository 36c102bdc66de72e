/*
 * Checks whether the app may draw overlays. From Android M on this is the platform check; before
 * that, the app-op mode is read through reflection, and any reflection failure counts as denied.
 */
package qsbk.app.werewolf.utils;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;

import java.lang.reflect.Method;

/**
 * Whether the app may draw its floating window over other apps.
 */
public class FlowWindowUtils {

    private static final int OP_SYSTEM_ALERT_WINDOW = 24;

    public static boolean hasFlowPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        try {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            Method method = AppOpsManager.class.getMethod("checkOp", int.class, int.class, String.class);
            // checkOp is not public API, so it is looked up by reflection. Only MODE_ALLOWED
            // counts as granted.
            int mode = (Integer) method.invoke(manager, OP_SYSTEM_ALERT_WINDOW, Binder.getCallingUid(), context.getPackageName());
            return mode == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            return false;
        }
    }
}
