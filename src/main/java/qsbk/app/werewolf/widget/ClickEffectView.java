/*
 * Draws one white, anti-aliased ring centred in the view, with a default radius of 45 px and a
 * stroke of 10 px. The setters change these values and schedule a redraw, and onMeasure enlarges
 * the view so the ring fits.
 */
package qsbk.app.werewolf.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ClickEffectView extends View {
    private int innerRadius;
    private int thickness;
    private Paint mPaint;

    public ClickEffectView(Context context) {
        this(context, null);
    }

    public ClickEffectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClickEffectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        innerRadius = 45;
        thickness = 10;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(0xffffffff);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // By default each side is at least (45 + 10) * 2 = 110 px. The stroke is centred on the
        // radius, so the ring reaches 45 + 10/2 = 50 px from the centre, inside the 55 px half
        // size.
        setMeasuredDimension(Math.max(getMeasuredWidth(), (innerRadius + thickness) * 2), Math.max(getMeasuredHeight(), (innerRadius + thickness) * 2));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();

        mPaint.setStrokeWidth(thickness);
        // Integer division places the centre on whole pixels; for example, a width of 111 gives x
        // = 55.
        canvas.drawCircle(width / 2, height / 2, innerRadius, mPaint);
    }

    public void setThickness(int thickness) {
        // An unchanged value skips the redraw. postInvalidate may be called from any thread.
        if (this.thickness != thickness) {
            this.thickness = thickness;
            postInvalidate();
        }
    }

    public void setInnerRadius(int innerRadius) {
        if (this.innerRadius != innerRadius) {
            this.innerRadius = innerRadius;
            postInvalidate();
        }
    }
}
