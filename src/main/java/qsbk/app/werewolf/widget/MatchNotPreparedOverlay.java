package qsbk.app.werewolf.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * A ring plus a dimming fill over the avatar of a player who is not ready.
 */
public class MatchNotPreparedOverlay extends CircleOverlayDrawable {

    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MatchNotPreparedOverlay(int outer, int inner, int ringColor, int fillColor) {
        super(outer, inner, ringColor);
        mFillPaint.setColor(fillColor);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), mInner / 2f, mFillPaint);
        super.draw(canvas);
    }
}
