/*
 * Base activity whose onCreate applies optional window settings chosen by overridable hooks, sets
 * the layout from getLayoutId, then calls initView and initData in that order. It also tracks
 * whether the activity is resumed and owns one reusable, non-cancelable progress dialog. Its
 * Handler runs delayed actions, and a new post of a Runnable replaces earlier pending posts of the
 * same one.
 */
package qsbk.app.core.ui.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

import qsbk.app.core.utils.WindowUtils;

public abstract class BaseActivity extends FragmentActivity {
    /**
     * True between onResume and onPause.
     */
    public boolean isOnResume;
    /**
     * Uses the looper of the thread that constructs the activity, so posted actions run there.
     */
    protected Handler mHandler = new Handler();
    private ProgressDialog mSavingDialog;

    protected abstract int getLayoutId();

    protected void initView() {
    }

    protected void initData() {
    }

    protected boolean isNeedHideStatusBar() {
        return false;
    }

    protected boolean isNeedHideNavigationBar() {
        return false;
    }

    protected boolean isNeedSystemBarTintEnable() {
        return false;
    }

    protected boolean isSavingDialogBlackStyle() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isNeedHideStatusBar()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (isNeedSystemBarTintEnable()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (isNeedHideNavigationBar()) {
            WindowUtils.hideNavigationBar(getWindow());
        }
        // Window flags are set before the content view. initView runs after it so views can be
        // found, and initData follows so it can fill them.
        setContentView(getLayoutId());
        initView();
        initData();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Re-applies the navigation bar hiding each time the window regains focus.
        if (hasFocus && isNeedHideNavigationBar()) {
            WindowUtils.hideNavigationBar(getWindow());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isOnResume = true;
    }

    @Override
    protected void onPause() {
        isOnResume = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog from outliving the activity's window.
        hideSavingDialog();
        super.onDestroy();
    }

    public Activity getActivity() {
        return this;
    }

    public void showSavingDialog(int resId) {
        showSavingDialog(getString(resId));
    }

    public void showSavingDialog(String message) {
        // No dialog is shown once the activity is finishing.
        if (isFinishing()) return;
        // Created once and reused. The style hook is read only at creation, and
        // setCancelable(false) means back cannot dismiss the dialog.
        if (mSavingDialog == null) {
            mSavingDialog = new ProgressDialog(this, isSavingDialogBlackStyle()
                    ? ProgressDialog.THEME_DEVICE_DEFAULT_DARK : ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
            mSavingDialog.setCancelable(false);
        }
        mSavingDialog.setMessage(message);
        if (!mSavingDialog.isShowing()) {
            mSavingDialog.show();
        }
    }

    public void hideSavingDialog() {
        if (mSavingDialog != null && mSavingDialog.isShowing()) {
            mSavingDialog.dismiss();
        }
    }

    public void postDelayed(Runnable action) {
        postDelayed(action, 0);
    }

    public void postDelayed(Runnable action, int delay) {
        // Removing first makes a repeat post reschedule instead of stacking. Posting r with 500
        // ms, then again 200 ms later, runs r once, about 700 ms after the first post.
        mHandler.removeCallbacks(action);
        mHandler.postDelayed(action, delay);
    }

    public void removeDelayed(Runnable action) {
        mHandler.removeCallbacks(action);
    }
}
