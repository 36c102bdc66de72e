/*
 * ImageView that plays the files of one asset directory as frames, sorted by name and shown 80 ms
 * apart through the view's own message queue. Each frame is decoded from assets when it is due,
 * and the previous bitmap is recycled once it has been replaced. loopDelay and setFillAfter choose
 * what happens after the last frame; stop, detaching and release all halt playback.
 */
package qsbk.app.core.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class FrameAnimationView extends ImageView {
    private static final int FRAME_DURATION = 80;

    private String mAssetDir;
    private String[] mFrames;
    private int mIndex;
    /**
     * A negative value plays once; zero or more restarts after that many milliseconds.
     */
    private int mLoopDelay = -1;
    /**
     * When true, the last frame stays on screen at the end; when false, frame 0 is shown again.
     */
    private boolean mFillAfter;
    private boolean mPlaying;
    private Bitmap mBitmap;

    private final Runnable mNextFrame = new Runnable() {
        @Override
        public void run() {
            if (!mPlaying) return;
            if (mIndex >= mFrames.length) {
                if (mLoopDelay >= 0) {
                    mIndex = 0;
                    // With a loop and no fill, frame 0 shows during the pause and is decoded again
                    // as the loop's first frame.
                    if (!mFillAfter) showBitmap(decode(mFrames[0]));
                    postDelayed(this, mLoopDelay);
                } else {
                    mPlaying = false;
                    if (!mFillAfter) showBitmap(decode(mFrames[0]));
                }
                return;
            }
            showBitmap(decode(mFrames[mIndex++]));
            postDelayed(this, FRAME_DURATION);
        }
    };

    public FrameAnimationView(Context context) {
        super(context);
    }

    public FrameAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFramesInAssets(String assetDir) {
        // When the same directory is already loaded, the list and the current index are kept.
        if (assetDir.equals(mAssetDir) && mFrames != null) return;
        try {
            mFrames = getContext().getAssets().list(assetDir);
        } catch (IOException e) {
            // A listing failure leaves an empty list, on which play does nothing.
            mFrames = new String[0];
        }
        // Plain string order: "f10.png" sorts before "f2.png", so frame names need numbers of
        // equal width.
        Arrays.sort(mFrames);
        mAssetDir = assetDir;
        mIndex = 0;
    }

    public void loopDelay(int ms) {
        mLoopDelay = ms;
    }

    public void setFillAfter(boolean fillAfter) {
        mFillAfter = fillAfter;
    }

    public void play() {
        if (mFrames == null || mFrames.length == 0) return;
        removeCallbacks(mNextFrame);
        mIndex = 0;
        mPlaying = true;
        post(mNextFrame);
    }

    public void stop() {
        mPlaying = false;
        removeCallbacks(mNextFrame);
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    public void release() {
        stop();
        showBitmap(null);
        mFrames = null;
        mAssetDir = null;
    }

    private Bitmap decode(String name) {
        InputStream in = null;
        try {
            in = getContext().getAssets().open(mAssetDir + "/" + name);
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            // A frame that fails to open gives null, which clears the image for that step.
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private void showBitmap(Bitmap bitmap) {
        Bitmap old = mBitmap;
        mBitmap = bitmap;
        setImageBitmap(bitmap);
        // The old bitmap is recycled only after the view holds the new one, and never when the
        // same object is shown again.
        if (old != null && old != bitmap) old.recycle();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching halts playback but keeps the frames; play must be called again after
        // reattaching.
        removeCallbacks(mNextFrame);
        mPlaying = false;
    }
}
