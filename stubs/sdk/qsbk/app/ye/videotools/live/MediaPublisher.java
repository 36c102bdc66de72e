// Stand-in for the maker's video tools live publisher: connects at once on the main thread and counts what it would send; no stream.
package qsbk.app.ye.videotools.live;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Posts onConnected to the main looper once prepare sees a URL, without any network. start, stop
 * and mute only track how long audio would be sent.
 */
public class MediaPublisher {
    public interface OnConnectedListener {
        void onConnected(MediaPublisher publisher);
    }

    public interface OnInfoListener {
        void onInfo(MediaPublisher publisher, int what, int extra);
    }

    public interface OnErrorListener {
        void onError(MediaPublisher publisher, int what, int extra);
    }

    public static MediaPublisher last;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnConnectedListener connectedListener;
    private OnInfoListener infoListener;
    private OnErrorListener errorListener;
    private int width, height;
    private String url;
    private boolean started, muted;
    private long sendingSince, sentMillis;
    private int volumeLevel;

    public static MediaPublisher create(int type) {
        last = new MediaPublisher();
        return last;
    }

    public void setOnConnectListener(OnConnectedListener listener) {
        connectedListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        infoListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    public void setDimension(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setURL(String url) {
        this.url = url;
    }

    public String getURL() {
        return url;
    }

    public void prepare() {
        if (url == null || url.length() == 0) {
            throw new IllegalStateException("no url");
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (connectedListener != null) {
                    connectedListener.onConnected(MediaPublisher.this);
                }
            }
        });
    }

    public synchronized void start() {
        started = true;
        mute(muted);
    }

    public synchronized void stop() {
        mute(true);
        started = false;
    }

    public synchronized void mute(boolean mute) {
        if (sendingSince > 0) {
            sentMillis += SystemClock.elapsedRealtime() - sendingSince;
            sendingSince = 0;
        }
        muted = mute;
        if (started && !muted) {
            sendingSince = SystemClock.elapsedRealtime();
        }
    }

    /**
     * Fixed to true in this stub, whatever the microphone state.
     */
    public boolean isRecordEnable() {
        return true;
    }

    public int getVolumeLevel() {
        return muted ? 0 : volumeLevel;
    }

    /** Test hook: the microphone level (0-100) the publisher measures. */
    public void setVolumeLevel(int level) {
        volumeLevel = level;
    }

    /**
     * The sizes are made up from the send time: 4 per millisecond for audio, and 30 for video once
     * setDimension gave a width. So 2000 unmuted ms gives 8000 and 60000.
     */
    public synchronized void getBitrateInfo(StatisticsInfo info) {
        long millis = sentMillis + (sendingSince > 0 ? SystemClock.elapsedRealtime() - sendingSince : 0);
        info.mAudioSendDataSize = millis * 4;
        info.mVideoSendDataSize = width > 0 ? millis * 30 : 0;
    }

    /** Test hook: the service reports an info event (2 = bad network). */
    public void info(int what, int extra) {
        if (infoListener != null) {
            infoListener.onInfo(this, what, extra);
        }
    }

    /** Test hook: the service reports an error. */
    public void error(int what, int extra) {
        if (errorListener != null) {
            errorListener.onError(this, what, extra);
        }
    }
}
