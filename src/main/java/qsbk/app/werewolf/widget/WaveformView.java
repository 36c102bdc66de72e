/*
 * updateAmplitude stores a clamped target. Each onDraw moves the shown amplitude a fifth of the
 * way toward that target and draws WAVES sine curves across the width, each smaller, fainter and
 * phase-shifted, pinned to the centre line at both ends. While running, each frame lowers the
 * phase and schedules the next frame. Detaching ends this loop and start resumes it.
 */
package qsbk.app.werewolf.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Voice waves that follow the speaker's level: a few sine curves whose height eases toward the
 * last amplitude (0..1, more is clipped) and which move while started.
 */
public class WaveformView extends View {

    private static final int WAVES = 3;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private float mTarget;
    private float mAmplitude;
    private float mPhase;
    private boolean mRunning;

    public WaveformView(Context context) {
        this(context, null);
    }

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        mPaint.setColor(0xFFFFFFFF);
    }

    public void start() {
        mRunning = true;
        invalidate();
    }

    public void updateAmplitude(float amplitude) {
        // e.g. 1.4 becomes 1 and -0.2 becomes 0. Nothing is redrawn here; the next frame picks it
        // up.
        mTarget = Math.max(0f, Math.min(1f, amplitude));
    }

    @Override
    protected void onDetachedFromWindow() {
        mRunning = false;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        float mid = getHeight() / 2f;
        // Eases toward the target, e.g. from 0 toward 1 it goes 0.2, 0.36, 0.488 over three
        // frames.
        mAmplitude += (mTarget - mAmplitude) * 0.2f;
        for (int w = 0; w < WAVES; w++) {
            // The waves get 1, 2/3 and 1/3 of the amplitude times half the height.
            float scale = (1f - w / (float) WAVES) * mAmplitude * mid;
            // Alphas 255, 185 and 115 for the three waves.
            mPaint.setAlpha(255 - w * 70);
            mPath.reset();
            // A point every 4 px, joined by straight segments.
            for (int x = 0; x <= width; x += 4) {
                float t = x / (float) width;
                // sin(pi t) is 0 at both edges and 1 in the middle, so every curve meets the
                // centre line at the ends.
                float attenuation = (float) Math.sin(Math.PI * t);
                // 1.5 periods across the width; adding w gives each wave its own phase.
                float y = mid + scale * attenuation * (float) Math.sin(2 * Math.PI * 1.5f * t + mPhase + w);
                if (x == 0) {
                    mPath.moveTo(x, y);
                } else {
                    mPath.lineTo(x, y);
                }
            }
            canvas.drawPath(mPath, mPaint);
        }
        if (mRunning) {
            // Lowering the phase shifts the curves each frame, and postInvalidateOnAnimation
            // schedules the next frame.
            mPhase -= 0.15f;
            postInvalidateOnAnimation();
        }
    }
}
