/*
 * Streams an HTTP GET into a file on a new thread for each download call. Listener calls come in
 * the order onStart, any onProgress, then either onFinished or onFailure. A non-200 status, a
 * timeout or any other throwable deletes the destination file before onFailure, so a failed
 * download leaves no partial file behind. Missing parent directories are created before the file
 * is opened.
 */
package qsbk.app.werewolf.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a URL to a file on a background thread; callbacks come on that thread.
 */
public class FileDownloader {

    /**
     * Created lazily by getInstance. It holds no download state, so concurrent downloads each run
     * on their own thread without sharing anything.
     */
    private static FileDownloader mInstance;

    private FileDownloader() {
    }

    public static synchronized FileDownloader getInstance() {
        if (mInstance == null) {
            mInstance = new FileDownloader();
        }
        return mInstance;
    }

    /**
     * Returns at once. Nothing here limits how many download threads run side by side.
     */
    public void download(final String url, final File dest, final DownloadListener callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                callback.onStart(url);
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    // Fails after 15 s without a connection, or after 30 s without data on a read.
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(30000);
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new java.io.IOException("HTTP " + conn.getResponseCode());
                    }
                    // This is -1 when the server sends no length, which turns progress reports off
                    // in the loop below.
                    long total = conn.getContentLength();
                    File parent = dest.getParentFile();
                    if (parent != null) {
                        parent.mkdirs();
                    }
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(dest);
                    try {
                        byte[] buf = new byte[8192];
                        long loaded = 0;
                        long percent = -1;
                        int len;
                        while ((len = in.read(buf)) != -1) {
                            out.write(buf, 0, len);
                            loaded += len;
                            // reported when the size is known, once per percent
                            if (total > 0 && loaded * 100 / total != percent) {
                                // This is integer division. With total 200000, the first 8192-byte
                                // chunk gives 819200 / 200000 = 4 and the second gives 8, so the
                                // percents in between are never reported.
                                percent = loaded * 100 / total;
                                callback.onProgress(url, loaded, total);
                            }
                        }
                    } finally {
                        // Closed before onFinished, so the file is complete when the listener
                        // reads it.
                        out.close();
                        in.close();
                    }
                    callback.onFinished(url);
                } catch (Throwable e) {
                    // This also runs when a listener method called inside the try throws.
                    dest.delete();
                    callback.onFailure(url, e);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }, "download").start();
    }

    public interface DownloadListener {
        void onStart(String url);

        void onProgress(String url, long loaded, long total);

        void onFinished(String url);

        void onFailure(String url, Throwable e);
    }
}
