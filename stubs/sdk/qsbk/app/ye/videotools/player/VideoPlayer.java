// Stand-in for the maker's video tools stream player: prepares at once on the main thread; no decoding.
package qsbk.app.ye.videotools.player;

import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

/**
 * Holds the listeners, surface and source without decoding anything. prepareAsync posts to the
 * main looper and reports error 1 for an empty source, or onPrepared otherwise.
 */
public class VideoPlayer {
    public interface f {
        void onPrepared(VideoPlayer player);
    }

    public interface c {
        void onError(VideoPlayer player, int what, int extra);
    }

    public interface e {
        void onInfo(VideoPlayer player, int what, int extra);
    }

    public static VideoPlayer last;
    /** Test hook: the video size of the streams played (0 = audio only). */
    public static int streamWidth, streamHeight;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private f preparedListener;
    private c errorListener;
    private e infoListener;
    private Surface surface;
    private int surfaceWidth, surfaceHeight;
    private String dataSource;
    private boolean playing;
    private float volumeRate = 1;

    public static VideoPlayer create(boolean hardware) {
        last = new VideoPlayer();
        return last;
    }

    public void setOnPreparedListener(f listener) {
        preparedListener = listener;
    }

    public void setOnErrorListener(c listener) {
        errorListener = listener;
    }

    public void setOnInfoListener(e listener) {
        infoListener = listener;
    }

    public void setSurface(Surface surface, int width, int height) {
        this.surface = surface;
        surfaceWidth = width;
        surfaceHeight = height;
    }

    public void resetSize(int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
    }

    public void setDataSource(String url) {
        dataSource = url;
    }

    public String getDataSource() {
        return dataSource;
    }

    public void prepareAsync() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (dataSource == null || dataSource.length() == 0) {
                    error(1, 0);
                } else if (preparedListener != null) {
                    preparedListener.onPrepared(VideoPlayer.this);
                }
            }
        });
    }

    public void start() {
        playing = true;
    }

    public void stop() {
        playing = false;
    }

    public void release() {
        playing = false;
        surface = null;
    }

    public void setVolumeRate(float rate) {
        volumeRate = rate;
    }

    /**
     * Returns the static streamWidth set for tests, the same for every player, rather than a size
     * read from a stream.
     */
    public int getVideoWidth() {
        return streamWidth;
    }

    public int getVideoHeight() {
        return streamHeight;
    }

    /** Test hook: the service reports an info event (2 = buffering starts, 3 = ends). */
    public void info(int what, int extra) {
        if (infoListener != null) {
            infoListener.onInfo(this, what, extra);
        }
    }

    /** Test hook: the service reports an error. */
    public void error(int what, int extra) {
        playing = false;
        if (errorListener != null) {
            errorListener.onError(this, what, extra);
        }
    }
}
