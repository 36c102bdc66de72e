/*
 * Shows or hides the soft keyboard and watches an activity's window for changes in the space at
 * its bottom. On each layout pass the watcher compares the window's visible frame with the root
 * view's height. A gap of a quarter of that height or more counts as the keyboard being shown. A
 * switch between shown and hidden goes to onSoftKeyboardHiddenChanged, and any other change in the
 * gap goes to onNavigationBarChanged.
 */
package qsbk.app.core.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import qsbk.app.core.ui.base.BaseActivity;

/**
 * Soft keyboard: show, hide, and watch a window for keyboard and navigation bar changes.
 */
public class KeyboardUtils {

    /**
     * Told the space the keyboard and system bars take at the bottom of the window.
     */
    public static abstract class OnKeyboardHiddenChangedListener {

        /**
         * Set by the watcher whenever the keyboard is judged hidden.
         */
        private int mNavigationHideHeight;

        public abstract void onNavigationBarChanged(int bottomMargin);

        public abstract void onSoftKeyboardHiddenChanged(int bottomMargin, boolean isHidden);

        /**
         * The bottom space while the keyboard is hidden, i.e. the system bars' part.
         */
        public int getNavigationHideHeight() {
            return mNavigationHideHeight;
        }
    }

    private static InputMethodManager imm(Activity activity) {
        return (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static void showSoftInput(Activity activity) {
        // toggleSoftInput toggles, so calling this while the keyboard is up hides it.
        imm(activity).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    public static void hideSoftInput(Activity activity) {
        // Uses the decor view's window token rather than a focused view's.
        imm(activity).hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    public static KeyboardUtils build() {
        return new KeyboardUtils();
    }

    public void setOnKeyboardHiddenChangedListener(BaseActivity activity, final OnKeyboardHiddenChangedListener listener) {
        final View root = activity.getWindow().getDecorView().getRootView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Starts as hidden with no last gap, so the first layout with the keyboard down
            // reports its gap through onNavigationBarChanged.
            private boolean mHidden = true;
            private int mLastMargin = -1;

            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                root.getWindowVisibleDisplayFrame(rect);
                // With a root height of 2000 and a visible bottom of 1880 the gap is 120, below
                // 500, so the keyboard counts as hidden. A visible bottom of 1200 gives 800, so it
                // counts as shown. Negative gaps are clamped to 0.
                int margin = Math.max(0, root.getHeight() - rect.bottom);
                boolean hidden = margin < root.getHeight() / 4;
                if (hidden) {
                    listener.mNavigationHideHeight = margin;
                }
                if (hidden != mHidden) {
                    mHidden = hidden;
                    mLastMargin = margin;
                    listener.onSoftKeyboardHiddenChanged(margin, hidden);
                } else if (margin != mLastMargin) {
                    mLastMargin = margin;
                    listener.onNavigationBarChanged(margin);
                }
            }
        });
    }
}
