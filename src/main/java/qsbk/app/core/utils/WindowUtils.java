/*
 * Static helpers that read display metrics and dimensions from the app context's resources, plus a
 * helper that sets system UI flags on a window.
 */
package qsbk.app.core.utils;

import android.content.res.Resources;
import android.os.Build;
import android.view.View;
import android.view.Window;

/**
 * Screen sizes and system bars.
 */
public class WindowUtils {

    private static Resources res() {
        return AppUtils.getInstance().getAppContext().getResources();
    }

    public static int dp2Px(int dp) {
        // Adding 0.5 rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, which gives 5 px.
        return (int) (dp * res().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth() {
        return res().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return res().getDisplayMetrics().heightPixels;
    }

    public static int getNavigationBarHeight() {
        int id = res().getIdentifier("navigation_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the platform has no such dimen, and the height is then
        // reported as 0.
        return id > 0 ? res().getDimensionPixelSize(id) : 0;
    }

    /**
     * Hides the navigation bar; it comes back for a moment on a swipe from the edge.
     */
    public static void hideNavigationBar(Window window) {
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        // The new flags are ORed into the current ones, so flags already set stay on.
        window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility() | flags);
    }
}
