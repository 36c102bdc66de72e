/*
 * Wraps another drawable and forwards state, bounds, drawing, colour filter, size and padding to
 * it; only alpha is handled here. onStateChange tracks state_pressed and applyAlpha combines it
 * with the alpha set from outside, writing the result into the wrapped drawable. With a null
 * wrapped drawable nothing is drawn and the intrinsic size is -1.
 */
package qsbk.app.werewolf.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Draws a wrapped background, at half alpha while its view is pressed.
 */
public class PressedAlphaDrawable extends Drawable {

    /**
     * Scale out of 255 applied while pressed, about half.
     */
    private static final int PRESSED_ALPHA = 128;

    private final Drawable mDrawable;
    /**
     * Alpha set from outside, kept so pressing and releasing both compute from it.
     */
    private int mAlpha = 255;
    private boolean mPressed;

    public PressedAlphaDrawable(Drawable drawable) {
        // mutate gives the wrapped drawable its own state, so changing its alpha does not change
        // other drawables that share the same resource.
        mDrawable = drawable != null ? drawable.mutate() : null;
    }

    @Override
    public boolean isStateful() {
        // Returning true is what makes the view pass its state changes to onStateChange.
        return true;
    }

    @Override
    protected boolean onStateChange(int[] state) {
        boolean pressed = false;
        for (int s : state) {
            if (s == android.R.attr.state_pressed) {
                pressed = true;
            }
        }
        if (mDrawable != null) {
            // State is forwarded on every change so the wrapped drawable's own state-based looks
            // still work.
            mDrawable.setState(state);
        }
        if (pressed != mPressed) {
            mPressed = pressed;
            applyAlpha();
            // Returns true only when the pressed flag changes, which asks for a redraw.
            return true;
        }
        return false;
    }

    private void applyAlpha() {
        if (mDrawable != null) {
            // e.g. outside alpha 200 while pressed gives 200 * 128 / 255 = 100 in integer
            // arithmetic.
            mDrawable.setAlpha(mPressed ? mAlpha * PRESSED_ALPHA / 255 : mAlpha);
        }
        invalidateSelf();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        if (mDrawable != null) {
            mDrawable.setBounds(bounds);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (mDrawable != null) {
            mDrawable.draw(canvas);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        mAlpha = alpha;
        applyAlpha();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        if (mDrawable != null) {
            mDrawable.setColorFilter(colorFilter);
        }
    }

    @Override
    public int getOpacity() {
        // Reported as translucent, since the alpha can drop below full.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        // -1 means no intrinsic size.
        return mDrawable != null ? mDrawable.getIntrinsicWidth() : -1;
    }

    @Override
    public int getIntrinsicHeight() {
        return mDrawable != null ? mDrawable.getIntrinsicHeight() : -1;
    }

    @Override
    public boolean getPadding(Rect padding) {
        return mDrawable != null ? mDrawable.getPadding(padding) : super.getPadding(padding);
    }
}
