/*
 * Shows a spinner and a text line only after a delay, through a Runnable posted on the view, so a
 * wait shorter than the delay never shows it. show, hide and releaseResource all remove a pending
 * show first, so only the latest call takes effect.
 */
package qsbk.app.werewolf.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The "connecting" indicator: a spinner with a text, shown after a delay.
 */
public class LoadingBar extends LinearLayout {

    private final Runnable mShowRunnable = new Runnable() {
        @Override
        public void run() {
            setVisibility(VISIBLE);
        }
    };

    public LoadingBar(Context context) {
        this(context, null);
    }

    public LoadingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The default spinner and text are added only when the layout gave the bar no children of
        // its own.
        if (getChildCount() == 0) {
            int size = (int) (20 * getResources().getDisplayMetrics().density);
            addView(new ProgressBar(getContext()), new LayoutParams(size, size));
            TextView text = new TextView(getContext());
            text.setText("正在连接...");
            text.setTextColor(0xFFFFFFFF);
            // Left padding of half the spinner size keeps the text apart from the spinner.
            text.setPadding(size / 2, 0, 0, 0);
            addView(text);
        }
    }

    public void show(int delayMs) {
        removeCallbacks(mShowRunnable);
        // A delay of zero or less shows the bar at once instead of posting.
        if (delayMs <= 0) {
            mShowRunnable.run();
        } else {
            postDelayed(mShowRunnable, delayMs);
        }
    }

    public void hide() {
        removeCallbacks(mShowRunnable);
        setVisibility(GONE);
    }

    public void releaseResource() {
        // Cancels a pending show without touching visibility, so a delayed show cannot fire after
        // the owner is done with the bar.
        removeCallbacks(mShowRunnable);
    }
}
