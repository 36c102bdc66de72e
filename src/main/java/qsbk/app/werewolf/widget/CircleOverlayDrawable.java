/*
 * Draws a single ring as one stroked circle centred in the bounds. The paint starts in startColor.
 * When the two colours differ, onBoundsChange gives the paint a vertical gradient fitted to the
 * current bounds, and draw then strokes with that shader.
 */
package qsbk.app.werewolf.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * A ring around a round avatar, from outer to inner diameter (px), in one colour or in a
 * top-to-bottom gradient; clear inside.
 */
public class CircleOverlayDrawable extends Drawable {

    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final int mOuter;
    protected final int mInner;
    private final int mStartColor;
    private final int mEndColor;

    public CircleOverlayDrawable(int outer, int inner, int color) {
        this(outer, inner, color, color);
    }

    public CircleOverlayDrawable(int outer, int inner, int startColor, int endColor) {
        mOuter = outer;
        mInner = inner;
        mStartColor = startColor;
        mEndColor = endColor;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(startColor);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // The gradient spans the outer diameter around the vertical centre and clamps beyond it,
        // so the top edge of the ring is startColor and the bottom edge is endColor.
        if (mStartColor != mEndColor) {
            float cy = bounds.exactCenterY();
            mPaint.setShader(new LinearGradient(0, cy - mOuter / 2f, 0, cy + mOuter / 2f, mStartColor, mEndColor, Shader.TileMode.CLAMP));
        }
    }

    /**
     * Draws a ring between two diameters around the centre of the bounds.
     */
    protected void drawRing(Canvas canvas, Paint paint, int outer, int inner) {
        Rect b = getBounds();
        // A stroke is centred on its circle, so a width of half the diameter difference at the
        // mean radius covers exactly the inner to the outer radius. For example, outer 100 and
        // inner 80 give a stroke of 10 at radius 45, painting radii 40 to 50.
        paint.setStrokeWidth((outer - inner) / 2f);
        canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), (outer + inner) / 4f, paint);
    }

    @Override
    public void draw(Canvas canvas) {
        drawRing(canvas, mPaint, mOuter, mInner);
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
