/*
 * Overlay that starts GONE, becomes visible on each setVolume call and hides itself 1.5 s after
 * the latest call. It draws a translucent backdrop with one bar per volume step, the first current
 * bars in white.
 */
package qsbk.app.core.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class VolumeControllerView extends View {
    private static final int SHOW_DURATION = 1500;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mCurrent;
    private int mMax;

    private final Runnable mHide = new Runnable() {
        @Override
        public void run() {
            setVisibility(GONE);
        }
    };

    public VolumeControllerView(Context context) {
        super(context);
        setVisibility(GONE);
    }

    public VolumeControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    public void setVolume(int current, int max, int direction) {
        mCurrent = current;
        mMax = max;
        setVisibility(VISIBLE);
        invalidate();
        // Removing the pending hide first means repeated calls keep the view visible until 1.5 s
        // after the last one.
        removeCallbacks(mHide);
        postDelayed(mHide, SHOW_DURATION);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        // Nothing is drawn before max is positive, or when padding leaves no room.
        if (mMax <= 0 || w <= 0 || h <= 0) return;
        mPaint.setColor(0x99000000);
        canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
        float cell = (float) w / mMax;
        // A fifth of each cell is left as a gap: a width of 200 and a max of 10 give 20 px cells
        // with 16 px bars.
        float gap = cell / 5;
        for (int i = 0; i < mMax; i++) {
            mPaint.setColor(i < mCurrent ? Color.WHITE : 0x55ffffff);
            float left = getPaddingLeft() + i * cell;
            canvas.drawRect(left + gap / 2, getPaddingTop(), left + cell - gap / 2, getPaddingTop() + h, mPaint);
        }
    }
}
