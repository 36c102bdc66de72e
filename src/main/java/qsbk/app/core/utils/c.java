package qsbk.app.core.utils;

import android.content.Context;
import android.media.AudioManager;

/**
 * Access to the system AudioManager.
 */
public class c {

    private static c mInstance;

    public static synchronized c getInstance() {
        if (mInstance == null) {
            mInstance = new c();
        }
        return mInstance;
    }

    public AudioManager getAudioManager() {
        return (AudioManager) b.getInstance().getAppContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public int getCurrentVolume(int streamType) {
        return getAudioManager().getStreamVolume(streamType);
    }

    public int getMaxVolume(int streamType) {
        return getAudioManager().getStreamMaxVolume(streamType);
    }
}
