/*
 * Draws an outline behind the text. onDraw switches the TextView's own paint to a round-joined
 * stroke in the outline colour and draws the text layout at the spot where the TextView will draw
 * it. It then restores fill style and colour, so super.onDraw paints the normal text on top of the
 * outline.
 */
package qsbk.app.werewolf.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Text with a dark outline: the text layout is drawn once stroked, then normally on top.
 */
public class StrokeTextView extends TextView {

    private int mStrokeColor = Color.BLACK;
    private float mStrokeWidth;

    public StrokeTextView(Context context) {
        this(context, null);
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A 2 dp stroke width.
        mStrokeWidth = 2 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        if (layout != null) {
            TextPaint paint = getPaint();
            // The fill colour is saved because the stroke pass changes the same paint the TextView
            // then uses.
            int color = paint.getColor();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(mStrokeWidth);
            paint.setColor(mStrokeColor);
            // Height left for text inside the extended padding.
            int box = getHeight() - getExtendedPaddingTop() - getExtendedPaddingBottom();
            int gravity = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
            int offset = 0;
            // The offsets follow the TextView's own vertical placement, e.g. a 60 px box with 40
            // px of text centred gives 10; top gravity keeps 0.
            if (gravity == Gravity.CENTER_VERTICAL) {
                offset = (box - layout.getHeight()) / 2;
            } else if (gravity == Gravity.BOTTOM) {
                offset = box - layout.getHeight();
            }
            canvas.save();
            // A negative offset (text taller than the box) is clamped to 0, and the horizontal
            // scroll is subtracted so the outline stays under scrolled text.
            canvas.translate(getCompoundPaddingLeft() - getScrollX(), getExtendedPaddingTop() + Math.max(0, offset));
            layout.draw(canvas);
            canvas.restore();
            // Restoring fill style and colour is what makes the pass below draw ordinary text.
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(color);
        }
        // Always called, so the text still draws when there is no layout yet.
        super.onDraw(canvas);
    }
}
