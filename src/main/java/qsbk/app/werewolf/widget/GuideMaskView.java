/*
 * Covers the whole view with a translucent dark mask that leaves the rectangle given to setRect
 * uncovered. The hole is outlined with a stroked rectangle, a rounded rectangle and a blurred glow
 * drawn outside its edge. Before setRect is called, the whole view is filled. Paint state set late
 * in one onDraw carries over into the next, so onDraw resets the style and mask filter first.
 */
package qsbk.app.werewolf.widget;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class GuideMaskView extends View {

    private int mMaskColor;
    private int mHighColor;
    private Paint mPaint;
    /**
     * Null until setRect; holds view coordinates copied from the given Rect.
     */
    private RectF mRectF;
    private int mStrokeWidth ;
    private int mOffset;

    public GuideMaskView(Context context) {
        this(context, null);
    }

    public GuideMaskView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GuideMaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mMaskColor = 0xb30b0d29;
        mHighColor =0xb30b0d29;
        mStrokeWidth = 9;
        mOffset = 5;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        mPaint.setColor(mMaskColor);
        mPaint.setStyle(Paint.Style.FILL);
        // The glow's blur from the last draw would leave only blurred edges on the fills.
        mPaint.setMaskFilter(null);
        // The four fills tile everything outside mRectF: side strips between its top and bottom,
        // and full-width bands above and below it, so the hole itself stays unpainted.
        if(mRectF!=null){
            //左半边矩阵
            canvas.drawRect(0, mRectF.top,mRectF.left,mRectF.bottom, mPaint);
            //矩阵上的矩形
            canvas.drawRect(0,0, width,mRectF.top, mPaint);
            //矩阵右半边矩形
            canvas.drawRect(mRectF.right,mRectF.top, width,mRectF.bottom, mPaint);
            // Bottom band, spanning the full width from the hole's bottom to the view's bottom.
            canvas.drawRect(0,mRectF.bottom, width,height, mPaint);
            //绘制高亮显示框
            mPaint.setStrokeWidth(mStrokeWidth);
            mPaint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(mRectF, mPaint);
            mPaint.setColor(mHighColor);
            canvas.drawRoundRect(getOffsetRectF(), 30, 30, mPaint);
            // OUTER blur with radius 30 paints only the blur outside the shape, so the second
            // round-rect draw adds a glow around the sharp one drawn just before; corners use a 30
            // px radius.
            mPaint.setMaskFilter(new BlurMaskFilter(30, BlurMaskFilter.Blur.OUTER));
            canvas.drawRoundRect(getOffsetRectF(), 30, 30, mPaint);
        }else {
            canvas.drawRect(0,0, width,height, mPaint);
        }

    }

    private RectF getOffsetRectF(){
        return mRectF;
    }

    /**
     * The Rect is copied into a new RectF, so later changes to the caller's Rect do not move the
     * hole. postInvalidate allows calls from any thread.
     */
    public void setRect(Rect rect){
        mRectF = new RectF(rect);
        postInvalidate();
    }
}
