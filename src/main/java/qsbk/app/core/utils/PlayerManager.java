/*
 * Singleton around a single MediaPlayer. Each play releases the current player, builds a new one
 * and prepares it asynchronously, and the listeners act only while that player is still mPlayer.
 * Completion, error and a setup failure all go through finish, which releases the player and then
 * runs the callback.
 */
package qsbk.app.core.utils;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

/**
 * Plays one sound at a time from a URI such as android.resource://package/raw/id.
 */
public class PlayerManager {

    public interface Callback {
        void onComplete();
    }

    private static PlayerManager mInstance;
    private MediaPlayer mPlayer;

    public static synchronized PlayerManager getInstance() {
        if (mInstance == null) {
            mInstance = new PlayerManager();
        }
        return mInstance;
    }

    public void play(String uri) {
        play(uri, false, null);
    }

    public void play(String uri, boolean loop) {
        play(uri, loop, null);
    }

    /**
     * Stops the current sound and plays uri; callback runs when it ends or fails.
     */
    public void play(String uri, boolean loop, final Callback callback) {
        stop();
        final MediaPlayer player = new MediaPlayer();
        mPlayer = player;
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // A player that was superseded while preparing is not started.
                if (mPlayer == mp) {
                    mp.start();
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finish(mp, callback);
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                finish(mp, callback);
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener and the callback runs once.
                return true;
            }
        });
        try {
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(AppUtils.getInstance().getAppContext(), Uri.parse(uri));
            player.setLooping(loop);
            player.prepareAsync();
        } catch (Exception e) {
            LogUtils.e("player", "play " + uri + " " + e);
            // On a setup failure the callback runs before play returns.
            finish(player, callback);
        }
    }

    private void finish(MediaPlayer mp, Callback callback) {
        // Events from a replaced player are ignored, so its callback never fires once another play
        // or a stop has happened.
        if (mPlayer != mp) {
            return;
        }
        stop();
        if (callback != null) {
            callback.onComplete();
        }
    }

    public void stop() {
        if (mPlayer != null) {
            MediaPlayer player = mPlayer;
            // Cleared before release so that isPlaying is already false and finish ignores any
            // late event.
            mPlayer = null;
            player.release();
        }
    }

    /**
     * True from play until the sound ends or is stopped.
     */
    public boolean isPlaying() {
        return mPlayer != null;
    }
}
