/*
 * Each accepted comment becomes a new single-line TextView child. It is placed on the next row in
 * turn, slid by one linear animator, and removed when that animator ends. mAnimators holds the
 * running animators so releaseResource can stop them all, and mNextRow is the round-robin row
 * counter shared by every call.
 */
package qsbk.app.werewolf.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.werewolf.model.CommentMessage;

/**
 * Floats barrage comments from right to left across the screen, one row after another.
 */
public class BarrageLayout extends FrameLayout {

    private static final int ROWS = 4;
    private static final int DURATION = 6000;

    private final List<Animator> mAnimators = new ArrayList<>();
    private int mNextRow;

    public BarrageLayout(Context context) {
        super(context);
    }

    public BarrageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addBarrage(CommentMessage message) {
        if (message == null || TextUtils.isEmpty(message.message)) {
            return;
        }
        final TextView text = new TextView(getContext());
        text.setSingleLine(true);
        text.setTextColor(0xFFFFFFFF);
        text.setShadowLayer(2, 1, 1, 0xFF000000);
        text.setText(TextUtils.isEmpty(message.name) ? message.message : message.name + "：" + message.message);
        int rowHeight = (int) (28 * getResources().getDisplayMetrics().density);
        // Rows are 28 dp tall, and as many fit as the height allows, clamped to 1..4. Before
        // layout the height is 0, so all four rows are used. For example, 70 px at density 1 gives
        // 70 / 28 = 2 rows, so comments alternate between top margins 0 and 28.
        int rows = getHeight() > 0 ? Math.max(1, Math.min(ROWS, getHeight() / rowHeight)) : ROWS;
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = (mNextRow++ % rows) * rowHeight;
        // Measuring before the animator is built gives the text width, so the end value moves the
        // text wholly past the left edge.
        text.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        addView(text, lp);
        final ObjectAnimator animator = ObjectAnimator.ofFloat(text, View.TRANSLATION_X, getWidth(), -text.getMeasuredWidth());
        animator.setDuration(DURATION);
        animator.setInterpolator(new LinearInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mAnimators.remove(animator);
                removeView(text);
            }
        });
        mAnimators.add(animator);
        animator.start();
    }

    public void releaseResource() {
        // Iterates over a copy because cancel also calls onAnimationEnd, and that listener removes
        // the animator from mAnimators during the loop.
        for (Animator animator : new ArrayList<>(mAnimators)) {
            animator.cancel();
        }
        mAnimators.clear();
        removeAllViews();
    }
}
