package qsbk.app.werewolf.start;

import android.content.Context;
import android.preference.PreferenceManager;

import com.facebook.soloader.SoLoader;

import qsbk.app.werewolf.WerewolfApplication;

/**
 * The manifest's Application as a phone runs it here: what a phone gives beyond the JVM (native libraries, through
 * SoLoader's test mode; the one Fresco's memory needs is ShadowNativeMemoryChunk, named in
 * robolectric.properties, which the tests and the console read) and the
 * stored developer setting that points the app at the stand-in servers (test mode "1").
 */
public class PhoneApplication extends WerewolfApplication {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        PreferenceManager.getDefaultSharedPreferences(base).edit().putString("test_mode", "1").commit();
    }

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
