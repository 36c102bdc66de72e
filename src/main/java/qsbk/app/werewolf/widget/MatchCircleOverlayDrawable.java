package qsbk.app.werewolf.widget;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Two concentric rings: outer to middle diameter in the first colour, middle to inner in the
 * second.
 */
public class MatchCircleOverlayDrawable extends CircleOverlayDrawable {

    private final Paint mInnerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mInnermost;

    public MatchCircleOverlayDrawable(int outer, int middle, int inner, int outerColor, int innerColor) {
        super(outer, middle, outerColor);
        mInnermost = inner;
        mInnerPaint.setStyle(Paint.Style.STROKE);
        mInnerPaint.setColor(innerColor);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        drawRing(canvas, mInnerPaint, mInner, mInnermost);
    }
}
