/*
 * A fraction animated between 0 and 1 sets a rectangle between the pre bounds and the after
 * bounds. onDraw translates and scales the canvas so the image laid out for the after bounds
 * appears in that rectangle. startEnterAnim runs 0 to 1 with the enter listener; startExitAnim
 * runs 1 to 0 with the exit listener and the optional fade. Both first apply the pre scale type
 * when one is set. The transform lives in onDraw, which View.draw calls after drawing the
 * background, so only the image moves. With empty or zero-sized after bounds the image draws
 * untransformed.
 */
package qsbk.app.werewolf.widget.imageview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Moves its image between a thumbnail's rectangle on screen (pre bounds) and the view's own
 * rectangle (after bounds): forward on enter, back on exit, optionally fading out. The
 * background stays in place.
 */
public class TransitionDraweeView extends SimpleDraweeView {

    private static final long DURATION = 300;

    /**
     * Start rectangle of the move; an empty rect when none or null is given.
     */
    private Rect mPreBounds = new Rect();
    private Rect mAfterBounds = new Rect();
    private ScalingUtils.ScaleType mPreScaleType;
    private OnAnimListener mEnterListener;
    private OnAnimListener mExitListener;
    private boolean mFadeOut;
    /**
     * 1 means the image sits at the after bounds, 0 at the pre bounds.
     */
    private float mFraction = 1f;
    /**
     * While true onDraw applies the transform; it stays true after an exit.
     */
    private boolean mTransforming;

    public TransitionDraweeView(Context context) {
        super(context);
    }

    public TransitionDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPreScaleType(ScalingUtils.ScaleType scaleType) {
        mPreScaleType = scaleType;
    }

    public void setPreBounds(Rect bounds) {
        mPreBounds = bounds != null ? bounds : new Rect();
    }

    public void setAfterBounds(Rect bounds) {
        mAfterBounds = bounds != null ? bounds : new Rect();
    }

    public void setOnEnterAnimListener(OnAnimListener listener) {
        mEnterListener = listener;
    }

    public void setOnExitAnimListener(OnAnimListener listener) {
        mExitListener = listener;
    }

    public void setFadeOut(boolean fadeOut) {
        mFadeOut = fadeOut;
    }

    public long getAnimDuration() {
        return DURATION;
    }

    public void startEnterAnim() {
        if (mPreScaleType != null && getHierarchy() != null) {
            // The pre scale type is applied before both directions and is not switched back here.
            getHierarchy().setActualImageScaleType(mPreScaleType);
        }
        run(0f, 1f, mEnterListener, false);
    }

    public void startExitAnim() {
        if (mPreScaleType != null && getHierarchy() != null) {
            getHierarchy().setActualImageScaleType(mPreScaleType);
        }
        run(1f, 0f, mExitListener, mFadeOut);
    }

    private void run(float from, final float to, final OnAnimListener listener, final boolean fade) {
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(DURATION);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mFraction = (Float) animation.getAnimatedValue();
                if (fade) {
                    // Only on exit with fade set: the image alpha follows the fraction, e.g. 0.5
                    // gives 127, reaching 0 at the end.
                    setImageAlpha((int) (255 * mFraction));
                }
                invalidate();
                if (listener != null) {
                    // Forwards every frame to the caller's listener.
                    listener.onAnimationUpdate(animation);
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // after an exit the image stays at the thumbnail until the screen closes
                mTransforming = to < 1f;
                invalidate();
            }
        });
        if (listener != null) {
            // Added after the internal end listener, so mTransforming is already updated when the
            // caller's onAnimationEnd runs.
            animator.addListener(listener);
        }
        // Set before start, so frames before the first update already draw at the from position.
        mTransforming = true;
        mFraction = from;
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Zero-sized after bounds would divide by zero in the scale, so the image is drawn
        // plainly.
        if (!mTransforming || mAfterBounds.width() <= 0 || mAfterBounds.height() <= 0) {
            super.onDraw(canvas);
            return;
        }
        float f = mFraction;
        // Linear blend, e.g. pre left 100, after left 0 and f 0.5 give 50.
        float left = mPreBounds.left + (mAfterBounds.left - mPreBounds.left) * f;
        float top = mPreBounds.top + (mAfterBounds.top - mPreBounds.top) * f;
        float width = mPreBounds.width() + (mAfterBounds.width() - mPreBounds.width()) * f;
        float height = mPreBounds.height() + (mAfterBounds.height() - mPreBounds.height()) * f;
        canvas.save();
        // The view's origin is taken to be at the after bounds. e.g. pre 100x100 at (50, 200) and
        // after 1000x1000 at (0, 0) with f 0: translate by (50, 200) and scale by 0.1 place the
        // image at (50, 200), 100 px wide.
        canvas.translate(left - mAfterBounds.left, top - mAfterBounds.top);
        canvas.scale(width / mAfterBounds.width(), height / mAfterBounds.height());
        super.onDraw(canvas);
        canvas.restore();
    }

    /**
     * Listener of the enter and exit animations; onAnimationUpdate does nothing by default.
     */
    public static class OnAnimListener extends AnimatorListenerAdapter implements ValueAnimator.AnimatorUpdateListener {
        /**
         * Empty default, so subclasses override only what they need.
         */
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
        }
    }
}
