/*
 * Handles every touch by first animating its own scale: a down shrinks it to 0.9 over 100 ms, and
 * an up or cancel grows it back. Only after that do the extra listener and then the normal
 * TextView handling see the event.
 */
package qsbk.app.werewolf.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * A button that shrinks while pressed. One extra touch listener can run beside the press
 * handling; when it consumes the event, the click handling is skipped.
 */
public class AnimateButton extends TextView {

    private static final float PRESSED_SCALE = 0.9f;
    private static final int DURATION = 100;

    private OnTouchListener mExtraTouchListener;

    public AnimateButton(Context context) {
        super(context);
    }

    public AnimateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimateButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Keeps one listener only. A second call replaces the first, and null removes it.
     */
    public void addOnTouchListener(OnTouchListener listener) {
        mExtraTouchListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isEnabled()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    tryDown();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    tryUp();
                    break;
            }
        }
        // The extra listener gets every event, even while the button is disabled. When it returns
        // true, super.onTouchEvent is skipped, so no click is performed.
        if (mExtraTouchListener != null && mExtraTouchListener.onTouch(this, event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    public void tryDown() {
        // Cancelling first lets the new animation start from whatever scale the running one had
        // reached.
        animate().cancel();
        animate().scaleX(PRESSED_SCALE).scaleY(PRESSED_SCALE).setDuration(DURATION).start();
    }

    public void tryUp() {
        animate().cancel();
        animate().scaleX(1f).scaleY(1f).setDuration(DURATION).start();
    }

    /**
     * Snaps to full size at once instead of animating, so no scale animation is left running on
     * the view.
     */
    public void release() {
        mExtraTouchListener = null;
        animate().cancel();
        setScaleX(1f);
        setScaleY(1f);
    }
}
