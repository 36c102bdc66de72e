package qsbk.app.core.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state.
 */
public class o {

    private static o mInstance;

    public static synchronized o getInstance() {
        if (mInstance == null) {
            mInstance = new o();
        }
        return mInstance;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) b.getInstance().getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }
}
