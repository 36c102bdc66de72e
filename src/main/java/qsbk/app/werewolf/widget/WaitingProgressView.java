/*
 * A ValueAnimator moves mProgress linearly from a start fraction to 1 over the remaining share of
 * COUNTDOWN_MS. Each update reports the whole percent to the listener once per change and redraws.
 * With a listener, onDraw shows a clockwise arc from the top in proportion to progress, with the
 * whole seconds left in the centre. Without one, it draws a quarter arc that turns once every
 * SPIN_MS. A natural end calls onProgressDone, or restarts from zero when there is no listener.
 * Cancelling through stopLoading or detaching ends the run with neither.
 */
package qsbk.app.werewolf.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * A ring that fills in COUNTDOWN_MS, showing the seconds left, and then reports onProgressDone
 * (the wait before a code can be sent again). Without a listener it keeps turning as a plain
 * loading spinner.
 */
public class WaitingProgressView extends View {

    private static final int COUNTDOWN_MS = 60000;
    /**
     * Milliseconds per turn of the arc in spinner mode.
     */
    private static final int SPIN_MS = 1000;

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private ValueAnimator mAnimator;
    private float mProgress;
    /**
     * -1 makes the first update report even when it is 0 percent.
     */
    private int mLastPercent = -1;
    private OnProgressListener mListener;

    public WaitingProgressView(Context context) {
        this(context, null);
    }

    public WaitingProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mTrackPaint.setStyle(Paint.Style.STROKE);
        mTrackPaint.setStrokeWidth(2 * density);
        mTrackPaint.setColor(0x33FFFFFF);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeWidth(2 * density);
        mArcPaint.setStrokeCap(Paint.Cap.ROUND);
        mArcPaint.setColor(Color.WHITE);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setListener(OnProgressListener listener) {
        mListener = listener;
    }

    public void startLoading() {
        startLoading(0);
    }

    /**
     * Starts at startProgress percent.
     */
    public void startLoading(int startProgress) {
        // The previous animator is cancelled first, so only one drives mProgress at a time.
        stopLoading();
        mLastPercent = -1;
        // Clamped and turned into a fraction, e.g. 25 becomes 0.25 and 150 becomes 1.
        float from = Math.max(0, Math.min(100, startProgress)) / 100f;
        mAnimator = ValueAnimator.ofFloat(from, 1f);
        mAnimator.setInterpolator(new LinearInterpolator());
        // Only the remaining share is timed, so the speed is the same whatever the start, e.g.
        // starting at 25 gives 45000 ms; starting at 100 gives 0 ms and ends at once.
        mAnimator.setDuration((long) (COUNTDOWN_MS * (1f - from)));
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mProgress = (Float) animation.getAnimatedValue();
                // Truncated, e.g. 0.999 reports 99; 100 is reached only at the final value.
                int percent = (int) (mProgress * 100);
                if (percent != mLastPercent) {
                    mLastPercent = percent;
                    if (mListener != null) {
                        mListener.progressing(percent);
                    }
                }
                invalidate();
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            // Each run has its own flag. cancel() also calls onAnimationEnd, and without the flag
            // a stopped run would report done or restart.
            private boolean mCanceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCanceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mCanceled) {
                    return;
                }
                if (mListener != null) {
                    mListener.onProgressDone();
                } else {
                    // Without a listener the run restarts from zero, so the spinner keeps turning.
                    startLoading(0);
                }
            }
        });
        mAnimator.start();
    }

    public void stopLoading() {
        if (mAnimator != null) {
            mAnimator.cancel();
            // Cleared after cancelling, so calling stopLoading again does nothing.
            mAnimator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopping on detach keeps the animator from running on and redrawing a view that is off
        // the window.
        stopLoading();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insetting by the stroke width keeps the stroke inside the view's bounds.
        float inset = mArcPaint.getStrokeWidth();
        mOval.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        canvas.drawOval(mOval, mTrackPaint);
        if (mListener != null) {
            // -90 degrees is the top; the sweep grows to a full circle as progress reaches 1.
            canvas.drawArc(mOval, -90, 360 * mProgress, false, mArcPaint);
            mTextPaint.setTextSize(mOval.height() * 0.4f);
            // Rounded up, so the start shows 60 and progress 0.99 (600 ms left) still shows 1.
            int seconds = (int) Math.ceil(COUNTDOWN_MS * (1f - mProgress) / 1000f);
            // Shifting the baseline by half of ascent plus descent (ascent is negative) centres
            // the digits vertically.
            canvas.drawText(String.valueOf(seconds), mOval.centerX(), mOval.centerY() - (mTextPaint.ascent() + mTextPaint.descent()) / 2, mTextPaint);
        } else {
            // Whole seconds elapsed, e.g. progress 0.5 gives 30 turns; its fractional part times
            // 360 is the arc's start angle.
            float turns = mProgress * COUNTDOWN_MS / SPIN_MS;
            canvas.drawArc(mOval, 360 * (turns - (int) turns), 90, false, mArcPaint);
        }
    }

    public interface OnProgressListener {
        void onProgressDone();

        void progressing(int percent);
    }
}
