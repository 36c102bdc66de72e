/*
 * Holds the library's process-wide state in one lazily made instance: the application context, app
 * name and channel set by init, the user and image providers, and a restart flag. HttpClient reads
 * the app, channel and user provider from here, and DeviceUtils and AudioUtils read the context,
 * so init has to run before they are used. Static helpers cover double-tap detection, RecyclerView
 * change animations, and JSON conversion with one shared Gson.
 */
package qsbk.app.core.utils;

import android.content.Context;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import qsbk.app.core.b.ImageProvider;

/**
 * The library's app state (context, channel, providers, restart flag) and the JSON helpers.
 */
public class AppUtils {

    /**
     * One Gson instance, shared by fromJson, toJson and BaseResponse.
     */
    private static final Gson GSON = new Gson();
    private static AppUtils mInstance;
    /**
     * Elapsed-realtime of the last tap; 0 means no tap yet.
     */
    private static long mLastClickTime;

    private Context mAppContext;
    private String mApp;
    private String mChannel;
    private qsbk.app.core.b.UserInfoProvider mUserInfoProvider;
    private ImageProvider mImageProvider;
    private boolean mRestart;

    public static void init(Context context, int source, String app, String channel) {
        AppUtils instance = getInstance();
        // Storing the application context keeps a passed activity from being held by this static
        // instance.
        instance.mAppContext = context.getApplicationContext();
        instance.mApp = app;
        instance.mChannel = channel;
        // Resetting to 0 means the first tap after init never counts as a double tap.
        mLastClickTime = 0;
    }

    public static synchronized AppUtils getInstance() {
        if (mInstance == null) {
            mInstance = new AppUtils();
        }
        return mInstance;
    }

    public Context getAppContext() {
        return mAppContext;
    }

    public String getApp() {
        return mApp;
    }

    public String getChannel() {
        return mChannel;
    }

    public void setUserInfoProvider(qsbk.app.core.b.UserInfoProvider provider) {
        mUserInfoProvider = provider;
    }

    public qsbk.app.core.b.UserInfoProvider getUserInfoProvider() {
        return mUserInfoProvider;
    }

    public void setImageProvider(ImageProvider provider) {
        mImageProvider = provider;
    }

    public ImageProvider getImageProvider() {
        return mImageProvider;
    }

    public void setRestart(boolean restart) {
        mRestart = restart;
    }

    public boolean isRestart() {
        return mRestart;
    }

    /**
     * True for a second tap within 500 ms of the last one.
     */
    public static synchronized boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        // Every call records its time, so taps at 1000, 1300 and 1900 ms give false, true, false:
        // the 300 ms gap is under 500, the 600 ms gap is not.
        boolean fast = mLastClickTime > 0 && now - mLastClickTime < 500;
        mLastClickTime = now;
        return fast;
    }

    /**
     * Turns off change animations, so updated items do not flicker.
     */
    public static void weakenRecyclerViewAnimations(RecyclerView recyclerView) {
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        // Other animator types are left as they are.
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
    }

    public static Gson getGson() {
        return GSON;
    }

    public static <T> T fromJson(String json, TypeToken<T> typeToken) {
        // Empty or null text and parse failures both give null.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return GSON.fromJson(json, typeToken.getType());
        } catch (Exception e) {
            return null;
        }
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return GSON.fromJson(json, clazz);
        } catch (Exception e) {
            return null;
        }
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
