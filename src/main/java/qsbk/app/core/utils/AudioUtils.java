/*
 * Lazily created singleton that looks up the AudioManager from the application context on each
 * call and reads a stream's current and maximum volume. It needs AppUtils.init to have run, since
 * the context comes from there.
 */
package qsbk.app.core.utils;

import android.content.Context;
import android.media.AudioManager;

/**
 * Access to the system AudioManager.
 */
public class AudioUtils {

    private static AudioUtils mInstance;

    public static synchronized AudioUtils getInstance() {
        if (mInstance == null) {
            mInstance = new AudioUtils();
        }
        return mInstance;
    }

    public AudioManager getAudioManager() {
        return (AudioManager) AppUtils.getInstance().getAppContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public int getCurrentVolume(int streamType) {
        return getAudioManager().getStreamVolume(streamType);
    }

    public int getMaxVolume(int streamType) {
        return getAudioManager().getStreamMaxVolume(streamType);
    }
}
