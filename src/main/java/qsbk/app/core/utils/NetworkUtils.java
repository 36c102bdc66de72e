/*
 * Lazily created singleton that reports whether the active network, looked up through the app
 * context, is connected; getInstance is synchronized, so concurrent first calls share one
 * instance.
 */
package qsbk.app.core.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state.
 */
public class NetworkUtils {

    private static NetworkUtils mInstance;

    public static synchronized NetworkUtils getInstance() {
        if (mInstance == null) {
            mInstance = new NetworkUtils();
        }
        return mInstance;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) AppUtils.getInstance().getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and having no active network both give false.
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }
}
