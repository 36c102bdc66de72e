/*
 * Draws a rounded track over the padded area and, on top, a rounded bar whose right edge sits at
 * progress / max of the track width. Progress is clamped to 0..max and each setter redraws.
 */
package qsbk.app.werewolf.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A flat horizontal progress bar with rounded ends.
 */
public class ProgressView extends View {

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int mProgress;
    private int mMax = 100;

    public ProgressView(Context context) {
        this(context, null);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTrackPaint.setColor(0x33FFFFFF);
        mProgressPaint.setColor(0xFFFFC107);
    }

    public void setProgress(int progress) {
        // Clamped, e.g. with max 100, 150 becomes 100 and -5 becomes 0.
        mProgress = Math.max(0, Math.min(progress, mMax));
        invalidate();
    }

    public void setProgress(int progress, int max) {
        // A zero or negative max falls back to 100, so onDraw never divides by zero.
        mMax = max > 0 ? max : 100;
        setProgress(progress);
    }

    public int getProgress() {
        return mProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        // A radius of half the height makes both ends semicircles.
        float radius = (bottom - top) / 2;
        mRect.set(left, top, right, bottom);
        canvas.drawRoundRect(mRect, radius, radius, mTrackPaint);
        // At zero only the track is drawn.
        if (mProgress > 0) {
            // e.g. a 200 px track at 30 of 100 puts the bar's right edge at left + 60.
            mRect.right = left + (right - left) * mProgress / mMax;
            canvas.drawRoundRect(mRect, radius, radius, mProgressPaint);
        }
    }
}
