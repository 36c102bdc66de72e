/*
 * Base for the app's dialogs. onCreate inflates the subclass layout and stretches the window to
 * fill its parent. It then applies the subclass gravity, dim amount and outside-touch rule, and
 * can hide the navigation bar in sticky immersive mode before handing over to initView and
 * initData. Subclasses supply these settings through the abstract and overridable hooks, and can
 * post delayed work through the shared Handler.
 */
package qsbk.app.werewolf.b;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Root of the app's dialogs. onCreate sets the layout and window from the hooks, then runs
 * initView and initData, so both run inside show().
 */
public abstract class BaseDialog extends Dialog {
    /**
     * Created with the no-argument constructor, so it binds to the Looper of the thread that
     * builds the dialog, and runnables passed to postDelayed run on that thread.
     */
    protected Handler mHandler = new Handler();

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    protected boolean cancelOutside() {
        return true;
    }

    protected abstract int getGravity();

    protected abstract float getDimAmount();

    protected boolean isSupportImmersiveNavigationBar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        Window window = getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setGravity(getGravity());
        // FLAG_DIM_BEHIND must be set for the dim amount on the next line to have any visible
        // effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setDimAmount(getDimAmount());
        setCanceledOnTouchOutside(cancelOutside());
        // With sticky immersive mode a swipe shows the navigation bar only for a moment, and the
        // layout does not shift when it appears.
        if (isSupportImmersiveNavigationBar()) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
        // initView runs first because subclasses' initData writes into views that initView looked
        // up.
        initView();
        initData();
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        mHandler.postDelayed(runnable, delayMillis);
    }
}
