/*
 * Reads an asset file in 4 KB chunks into memory and decodes it as UTF-8, returning null on any
 * I/O failure. The asset manager comes from AppUtils, so init must have run.
 */
package qsbk.app.core.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

    /**
     * The text of an asset file, or null when it cannot be read.
     */
    public static String getStringFromAssetsFile(String name) {
        try {
            InputStream in = AppUtils.getInstance().getAppContext().getAssets().open(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }
}
