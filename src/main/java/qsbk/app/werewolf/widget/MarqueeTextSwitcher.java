/*
 * Cycles through a copy of the given strings, one every INTERVAL ms, using a Runnable that reposts
 * itself. setData stops any running cycle, shows the first item without animation and starts
 * cycling only when there are at least two. Each change slides the old text up and out while the
 * new one rises from below and fades in.
 */
package qsbk.app.werewolf.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the given tips one after another, each sliding up in place of the last.
 */
public class MarqueeTextSwitcher extends TextSwitcher {

    /**
     * Milliseconds each tip stays before the next one.
     */
    private static final int INTERVAL = 3000;

    private final List<String> mData = new ArrayList<>();
    /**
     * Index of the tip on screen; wraps back to 0 after the last.
     */
    private int mIndex;

    private final Runnable mNext = new Runnable() {
        @Override
        public void run() {
            // The modulo wraps the index, e.g. with 3 tips it runs 0, 1, 2, 0. The Runnable is
            // posted only when the list has two or more items.
            mIndex = (mIndex + 1) % mData.size();
            setText(mData.get(mIndex));
            // Reposting keeps the cycle going until stop or setData removes it.
            postDelayed(this, INTERVAL);
        }
    };

    public MarqueeTextSwitcher(Context context) {
        this(context, null);
    }

    public MarqueeTextSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In animation: starts one view height below and ends in place, fading from 0 to 1.
        setInAnimation(slide(1f, 0f, 0f, 1f));
        // Out animation: rises one view height from its place while fading out.
        setOutAnimation(slide(0f, -1f, 1f, 0f));
    }

    private static AnimationSet slide(float fromY, float toY, float fromAlpha, float toAlpha) {
        // true makes both parts share the set's interpolator.
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, fromY, TranslateAnimation.RELATIVE_TO_SELF, toY));
        set.addAnimation(new AlphaAnimation(fromAlpha, toAlpha));
        set.setDuration(400);
        return set;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The factory builds the two text views the switcher alternates between; it is set only
        // when the layout supplied no children.
        if (getChildCount() == 0) {
            setFactory(new ViewSwitcher.ViewFactory() {
                @Override
                public View makeView() {
                    TextView text = new TextView(getContext());
                    text.setGravity(Gravity.CENTER);
                    text.setTextColor(0xCCFFFFFF);
                    text.setSingleLine(true);
                    return text;
                }
            });
        }
    }

    public void setData(List<String> data) {
        // Stopping first keeps a pending step from running against the new list.
        stop();
        mData.clear();
        if (data != null) {
            mData.addAll(data);
        }
        mIndex = 0;
        if (!mData.isEmpty()) {
            // setCurrentText changes the text without playing the slide animations.
            setCurrentText(mData.get(0));
            // A single tip stays still; no step is posted.
            if (mData.size() > 1) {
                postDelayed(mNext, INTERVAL);
            }
        }
    }

    public void stop() {
        removeCallbacks(mNext);
    }
}
