/*
 * Keeps a draggable app-icon window over other apps for as long as the service runs. onCreate
 * builds a 56 dp square window at the left edge, a third of the way down the screen. The touch
 * listener either moves the window or, on a tap, relaunches the app, and onDestroy removes the
 * window. If adding the window throws, mFlowView is set back to null and the service stops itself,
 * which is the case onDestroy checks for.
 */
package qsbk.app.werewolf.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

/**
 * While a game runs in the background, shows the app icon floating over other apps; dragging
 * moves it, a tap brings the game back.
 */
public class FlowViewService extends Service {

    private WindowManager mWindowManager;
    private ImageView mFlowView;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // 56 dp in pixels, for example 168 px on a screen of density 3.0.
        int size = (int) (56 * getResources().getDisplayMetrics().density);
        // From Android O on, overlay windows must use TYPE_APPLICATION_OVERLAY, and older releases
        // use TYPE_PHONE. FLAG_NOT_FOCUSABLE lets key input keep going to whatever app is
        // underneath.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(size, size,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        params.x = 0;
        params.y = getResources().getDisplayMetrics().heightPixels / 3;
        mFlowView = new ImageView(this);
        mFlowView.setImageDrawable(getApplicationInfo().loadIcon(getPackageManager()));
        mFlowView.setOnTouchListener(new View.OnTouchListener() {
            // The raw screen position and the window position are both recorded at the press, so
            // each move sets the window to an offset from where the drag began instead of adding
            // up small steps.
            private float downX, downY;
            private int startX, startY;
            private boolean moved;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getRawX();
                        downY = event.getRawY();
                        startX = params.x;
                        startY = params.y;
                        moved = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float dx = event.getRawX() - downX;
                        float dy = event.getRawY() - downY;
                        // A movement of more than 10 px on either axis turns the gesture into a
                        // drag. A press lifted after 6 px of sideways movement still moves the
                        // window 6 px but counts as a tap.
                        if (Math.abs(dx) > 10 || Math.abs(dy) > 10) {
                            moved = true;
                        }
                        params.x = startX + (int) dx;
                        params.y = startY + (int) dy;
                        mWindowManager.updateViewLayout(mFlowView, params);
                        break;
                    case MotionEvent.ACTION_UP:
                        if (!moved) {
                            backToGame();
                        }
                        break;
                }
                // Consuming every event, the down included, is what keeps ACTION_MOVE and
                // ACTION_UP arriving for this view.
                return true;
            }
        });
        try {
            mWindowManager.addView(mFlowView, params);
        } catch (Exception e) {
            mFlowView = null;
            stopSelf();
        }
    }

    private void backToGame() {
        // NEW_TASK is needed because a Service has no activity task of its own.
        // RESET_TASK_IF_NEEDED brings back the app's existing task.
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            startActivity(intent);
        }
    }

    @Override
    public void onDestroy() {
        // The field is null when addView failed in onCreate, so removeView only ever runs on a
        // window that was attached.
        if (mFlowView != null) {
            mWindowManager.removeView(mFlowView);
            mFlowView = null;
        }
        super.onDestroy();
    }
}
