/*
 * Draws a horizontal progress bar split into mTotal equal segments with fixed-width divider strips
 * between them, filling the first mProgress segments with the foreground color and the rest with
 * the background color, then painting thin strips along the top and bottom edges. onMeasure caches
 * the width and height that onDraw depends on. setTotal and setProgress change the counts and
 * request a redraw with postInvalidate, which may be called from any thread.
 */
package qsbk.app.werewolf.ui.question;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class QuestionProgressView extends View{
	private int mBackgroundColor;
	private int mVerticalDividerColor;
	private int mForeGroundColor;
	private Paint mPaint;
	private int mDividerWidth;
	private int mTotal;
	private int mProgress;
	private int mWidth;
	private int mHeight;
	private int mProgressWidth;
	
	public QuestionProgressView(Context context) {
		this(context, null);
	}
	public QuestionProgressView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public QuestionProgressView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}
	
	private void init(){
		mBackgroundColor = 0XFF162559;
		mVerticalDividerColor = 0XFF111D46;
		mForeGroundColor = 0XFF318CD5;
		mTotal = 5;
		mProgress = 0;
		mDividerWidth = 6;
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
	}
	
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
		if (widthMode == MeasureSpec.EXACTLY) {
			mWidth = widthSpecSize;
		} else {
			mWidth = getMeasuredWidth();
		}

		if (heightMode == MeasureSpec.EXACTLY) {
			mHeight = heightSpecSize;
		} else {
			mHeight = getMeasuredHeight();
		}
		setMeasuredDimension(mWidth, mHeight);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn before measurement or while progress exceeds total; setProgress clamps
		// to the total, but a later setTotal with a smaller value can leave progress above it.
		if (mWidth == 0 || mHeight == 0 || mProgress > mTotal) {
			return;
		}
		// Example: width 300, 5 segments, divider 6 gives (300 - 4*6)/5 = 276/5 = 55 by integer
		// division, and the one leftover pixel goes to the last segment.
		mProgressWidth = (mWidth-(mTotal-1)*mDividerWidth)/mTotal;
		Rect rect = new Rect();
		rect.left = 0;
		// Segments are inset by mDividerWidth at top and bottom, leaving bands that the two edge
		// strips drawn after the loop fill exactly.
		rect.top = mDividerWidth;
		rect.right = 0;
		rect.bottom = mHeight-mDividerWidth;
		for(int i = 0; i < mTotal; i++){
			rect.left = rect.right;
			// The last segment always extends to the full width so that pixels lost to integer
			// division are not left unpainted.
			if(i+1 == mTotal){
				rect.right = mWidth;
			}else{
				rect.right = rect.right + mProgressWidth;
			}
			// Segment i is filled when progress is at least i+1, so progress 2 fills segments 0
			// and 1 and progress 0 fills none.
			if(mProgress >= i+1){
				mPaint.setColor(mForeGroundColor);
			}else{
				mPaint.setColor(mBackgroundColor);
			}
			canvas.drawRect(rect, mPaint);
			
			if(i+1 != mTotal){
				rect.left = rect.right;
				rect.right = rect.right+mDividerWidth;
				mPaint.setColor(mVerticalDividerColor);
				canvas.drawRect(rect, mPaint);
			}
		}
		mPaint.setColor(0XFF101C44);
		canvas.drawRect(0, 0, mWidth, mDividerWidth, mPaint);
		mPaint.setColor(0XFF303B63);
		canvas.drawRect(0, mHeight-mDividerWidth, mWidth, mHeight, mPaint);
	}
	
	public void setTotal(int total){
		mTotal = total;
		postInvalidate();
	}
	
	public void setProgress(int progress){
		mProgress = progress;
		// Clamps to the current total, so progress 7 with total 5 is stored as 5.
		if(mProgress > mTotal){
			mProgress = mTotal;
		}
		postInvalidate();
	}
	
}
