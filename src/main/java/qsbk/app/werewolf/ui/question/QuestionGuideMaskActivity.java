/*
 * Draws a guide overlay that highlights a screen rectangle passed in by the caller and places a
 * tappable strip over it. Tapping the strip opens the room entry screen for the given area and
 * closes the overlay. When a rectangle is supplied, a finger animation starts at once and, after a
 * delay, a pulsing ring animation runs on the click effect view. The ring animator is cancelled in
 * onDestroy.
 */
package qsbk.app.werewolf.ui.question;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.werewolf.R;
import qsbk.app.werewolf.ui.common.ScreenShotListenActivity;
import qsbk.app.werewolf.ui.room.RoomEntryActivity;
import qsbk.app.werewolf.widget.ClickEffectView;
import qsbk.app.werewolf.widget.GuideMaskView;

public class QuestionGuideMaskActivity extends ScreenShotListenActivity
{
    public static final String MASK_POSITION = "mask_position";
    public static final String MASK_AREA = "mask_area";

    private GuideMaskView mMaskView;
    private FrameLayout mMaskClickArea;
    private ClickEffectView mClickEffect;
    private View mClickFinger;
    private String mArea;
    private AnimatorSet mAnimatorSet;

    /**
     * rect is in the overlay's coordinates: only its top and bottom are used for the click strip,
     * while the whole rect goes to the mask view.
     */
    public static void launch(Context context, Rect rect, String area)
    {
        Intent intent = new Intent(context, QuestionGuideMaskActivity.class);
        intent.putExtra(MASK_POSITION, rect);
        intent.putExtra(MASK_AREA, area);
        context.startActivity(intent);

        // The transition animation is disabled whether the caller is a BaseActivity or a
        // ContextThemeWrapper wrapping one; other contexts keep the default transition.
        if(context instanceof BaseActivity)
            ((BaseActivity)context).overridePendingTransition(0,0);
        else if(context instanceof ContextThemeWrapper &&
                ((ContextThemeWrapper) context).getBaseContext() instanceof BaseActivity)
            ((BaseActivity)((ContextThemeWrapper) context).getBaseContext()).overridePendingTransition(0,0);
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_guide_mask;
    }

    @Override
    protected void initView()
    {
        mMaskView = (GuideMaskView) findViewById(R.id.guide_mask);
        mMaskClickArea = (FrameLayout) findViewById(R.id.mask_click_area);
        mClickEffect = (ClickEffectView) findViewById(R.id.click_effect);
        mClickFinger = findViewById(R.id.click_finger);

        mMaskClickArea.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // An empty or absent area falls back to "HG" before launching the room entry
                // screen.
                if (TextUtils.isEmpty(mArea))
                    mArea = "HG";

                RoomEntryActivity.launch(QuestionGuideMaskActivity.this, mArea);
                finish();
            }
        });
    }

    @Override
    protected void initData()
    {
        Rect rect = getIntent().getParcelableExtra(MASK_POSITION);
        mArea = getIntent().getStringExtra(MASK_AREA);
        // Without a rectangle, neither the mask nor the click strip is set up, and the strip is
        // never made visible by this code.
        if(rect != null)
        {
            mMaskView.setRect(rect);

            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mMaskClickArea.getLayoutParams();
            // The strip spans the rectangle vertically: a rect with top 300 and bottom 420 gives a
            // 120-pixel strip starting 300 pixels down.
            lp.height = rect.bottom - rect.top;
            lp.topMargin = rect.top;
            mMaskClickArea.setLayoutParams(lp);

            mMaskClickArea.setVisibility(View.VISIBLE);

            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.click);
            mClickFinger.startAnimation(animation);
            // The ring effect starts 1440 ms after the finger animation begins.
            postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    mAnimatorSet = new AnimatorSet();
                    // The sixteen keyframes are spread evenly over the duration, about 131 ms
                    // apart for 1960 ms; thickness peaks at 10 in the second, eighth and
                    // fourteenth frames, giving three pulses with innerRadius growing to 45 and 50
                    // alongside each.
                    ObjectAnimator thicknessAnimator = ObjectAnimator.ofInt(mClickEffect, "thickness",
                            new int[]{0, 10, 0,0,0,0,0, 10, 0,0,0,0,0, 10, 0,0});
                    ObjectAnimator innerRadiusAnimator = ObjectAnimator.ofInt(mClickEffect, "innerRadius",
                            new int[]{0, 45, 50,0,0,0,0, 45, 50,0,0,0,0, 45, 50,0});
                    mAnimatorSet.playTogether(thicknessAnimator, innerRadiusAnimator);
                    mAnimatorSet.setInterpolator(new LinearInterpolator());
                    // Both animators run together over 1960 ms, which the keyframe spacing depends
                    // on.
                    mAnimatorSet.setDuration(980 * 2);

                    mAnimatorSet.addListener(new AnimatorListenerAdapter()
                    {
                        @Override
                        public void onAnimationStart(Animator animation)
                        {
                            mClickEffect.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation)
                        {
                            // On Android, onAnimationEnd also fires after cancel, so the effect is
                            // hidden when onDestroy cancels the set as well.
                            mClickEffect.setVisibility(View.GONE);
                        }
                    });
                    mAnimatorSet.start();
                }
            }, 1440);
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        finish();
    }

    @Override
    public void finish()
    {
        super.finish();
        overridePendingTransition(0,0);
    }

    @Override
    protected void onDestroy()
    {
        // Stops the ring animation so it does not keep driving the view after the screen is
        // destroyed.
        if(mAnimatorSet != null)
        {
            mAnimatorSet.cancel();
            mAnimatorSet = null;
        }
        super.onDestroy();
    }

    @Override
    protected boolean isNeedHideStatusBar()
    {
        return true;
    }
}
