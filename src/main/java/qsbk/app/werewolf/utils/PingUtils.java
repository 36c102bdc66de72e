/*
 * Measures the host of a URL by timing a TCP connect three times in a row on a new thread. The
 * three results are then handed to the listener on the main thread.
 */
package qsbk.app.werewolf.utils;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Times TCP connections to the host of a URL in the background and reports one round trip per
 * probe, in ms, or -1 for a probe that failed.
 */
public class PingUtils {

    private static final int PROBES = 3;
    private static final int TIMEOUT = 3000;

    private static PingUtils mInstance;
    /**
     * Bound to the main looper, so onValue runs on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private PingUtils() {
    }

    public static synchronized PingUtils getInstance() {
        if (mInstance == null) {
            mInstance = new PingUtils();
        }
        return mInstance;
    }

    public void getValue(final String url, final OnPingListener callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final int[] value = new int[PROBES];
                // Probes run one after another. If all of them time out, the listener waits about
                // 3 × 3000 ms plus the name lookups.
                for (int i = 0; i < PROBES; i++) {
                    value[i] = probe(url);
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onValue(value);
                    }
                });
            }
        }, "ping").start();
    }

    private static int probe(String url) {
        Socket socket = null;
        try {
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            int port = uri.getPort();
            if (port <= 0) {
                String scheme = uri.getScheme();
                port = "https".equalsIgnoreCase(scheme) || "wss".equalsIgnoreCase(scheme) ? 443
                        : "rtmp".equalsIgnoreCase(scheme) ? 1935 : 80;
            }
            socket = new Socket();
            // The InetSocketAddress is built after this timestamp, so host name resolution counts
            // toward the measured time.
            long start = System.currentTimeMillis();
            socket.connect(new InetSocketAddress(host, port), TIMEOUT);
            return (int) (System.currentTimeMillis() - start);
        } catch (Exception e) {
            // A missing host, a timeout and a refused connection all end as -1.
            return -1;
        } finally {
            // Closed in every case, since the connection is used only for timing.
            if (socket != null) {
                try {
                    socket.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public interface OnPingListener {
        void onValue(int[] value);
    }
}
