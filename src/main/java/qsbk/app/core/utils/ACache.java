/*
 * Persists strings as files under the app cache directory, one file per key, named by the key's
 * hash code. Each file holds the expiry time in epoch milliseconds, a newline, then the value, and
 * an expiry of 0 means the value never expires. Expired values are deleted when they are read.
 */
package qsbk.app.core.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * String cache on disk, one file per key. A value may carry a lifetime in milliseconds.
 */
public class ACache {

    private final File mDir;

    private ACache(File dir) {
        mDir = dir;
        mDir.mkdirs();
    }

    public static ACache get(Context context) {
        // Each call makes a new instance over the same directory.
        return new ACache(new File(context.getCacheDir(), "ACache"));
    }

    private File file(String key) {
        return new File(mDir, String.valueOf(key.hashCode()));
    }

    public void put(String key, String value) {
        put(key, value, 0L);
    }

    /**
     * @param saveTime lifetime in milliseconds
     */
    public void put(String key, String value, int saveTime) {
        put(key, value, (long) saveTime);
    }

    private synchronized void put(String key, String value, long saveTime) {
        // For saveTime 60000 at time 1,000,000 the expiry is 1,060,000. Zero or negative lifetimes
        // store 0, meaning no expiry.
        long expiry = saveTime > 0 ? System.currentTimeMillis() + saveTime : 0;
        try {
            FileOutputStream out = new FileOutputStream(file(key));
            out.write((expiry + "\n" + value).getBytes("UTF-8"));
            out.close();
        } catch (IOException e) {
            LogUtils.e("ACache", "put " + key + " " + e);
        }
    }

    /**
     * The value, or null when it is missing or expired.
     */
    public synchronized String getAsString(String key) {
        File file = file(key);
        if (!file.exists()) {
            return null;
        }
        try {
            FileInputStream in = new FileInputStream(file);
            byte[] data = new byte[(int) file.length()];
            int n = 0;
            // read may return fewer bytes than asked, so this loops until the file's length is
            // filled or the stream ends.
            while (n < data.length) {
                int read = in.read(data, n, data.length - n);
                if (read < 0) {
                    break;
                }
                n += read;
            }
            in.close();
            String text = new String(data, 0, n, "UTF-8");
            int split = text.indexOf('\n');
            // A file without the newline, or with a non-numeric header, throws here and reads as
            // null.
            long expiry = Long.parseLong(text.substring(0, split));
            if (expiry > 0 && System.currentTimeMillis() > expiry) {
                file.delete();
                return null;
            }
            return text.substring(split + 1);
        } catch (Exception e) {
            return null;
        }
    }

    public synchronized boolean remove(String key) {
        // Returns false when no file exists for the key.
        return file(key).delete();
    }
}
