/*
 * Singleton facade over the default SharedPreferences of the app context; each getter passes its
 * default through, and each setter or removeKey applies a single-key edit.
 */
package qsbk.app.core.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's default SharedPreferences.
 */
public class PreferenceUtils {

    private static PreferenceUtils mInstance;

    public static synchronized PreferenceUtils instance() {
        if (mInstance == null) {
            mInstance = new PreferenceUtils();
        }
        return mInstance;
    }

    private SharedPreferences prefs() {
        // Fetched on every call rather than cached; the platform returns the same
        // SharedPreferences object for the same file.
        return PreferenceManager.getDefaultSharedPreferences(AppUtils.getInstance().getAppContext());
    }

    public String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public void putString(String key, String value) {
        // apply updates memory at once, so a following get sees the value, and writes to disk in
        // the background without reporting errors.
        prefs().edit().putString(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public void removeKey(String key) {
        prefs().edit().remove(key).apply();
    }
}
