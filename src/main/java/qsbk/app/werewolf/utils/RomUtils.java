/*
 * Reads the property through the hidden SystemProperties class by reflection. An empty value, or
 * any reflection failure, gives false.
 */
package qsbk.app.werewolf.utils;

import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * ROM check: MIUI sets the system property ro.miui.ui.version.name.
 */
public class RomUtils {

    public static boolean isMIUI() {
        try {
            Class<?> props = Class.forName("android.os.SystemProperties");
            Method get = props.getMethod("get", String.class);
            return !TextUtils.isEmpty((String) get.invoke(null, "ro.miui.ui.version.name"));
        } catch (Exception e) {
            return false;
        }
    }
}
