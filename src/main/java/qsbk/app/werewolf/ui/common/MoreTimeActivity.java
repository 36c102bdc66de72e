/*
 * Shows an award screen for extra-time cards: the number gained and the maximum that can be stored
 * come from intent extras. A container animation plays at once and a turntable rotation starts 400
 * ms later. Opening and closing both skip the window transition.
 */
package qsbk.app.werewolf.ui.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import qsbk.app.werewolf.R;
import qsbk.app.werewolf.utils.FontUtils;

/**
 * 加时卡奖励页面
 */

public class MoreTimeActivity extends ScreenShotListenActivity {
    private static final String ADD_OTC = "add_otc";
    private static final String MAX_OTC = "max_otc";

    private int mAdd;
    private int mMax;

    private View mContainer;
    private View mTurntable;
    private TextView mGiftNumber;
    private TextView mGiftMaxNumber;
    private Button mConfirm;

    /**
     * The caller's window transition is turned off only when the context is an activity.
     */
    public static void launch(Context context, int add, int max) {
        Intent intent = new Intent(context, MoreTimeActivity.class);
        intent.putExtra(ADD_OTC, add);
        intent.putExtra(MAX_OTC, max);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(0, 0);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_more_time_gift;
    }

    @Override
    protected void initView() {
        mContainer = findViewById(R.id.container);
        mTurntable = findViewById(R.id.turntable);
        mGiftNumber = (TextView) findViewById(R.id.award_number);
        mGiftMaxNumber = (TextView) findViewById(R.id.max_number);
        mConfirm = (Button) findViewById(R.id.confirm);

        ((TextView)findViewById(R.id.title)).setTypeface(FontUtils.getMFTongXinFont());
        mConfirm.setTypeface(FontUtils.getMFTongXinFont());

        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        mAdd = getIntent().getIntExtra(ADD_OTC, 0);
        // Missing extras fall back to 0 cards awarded and a cap of 3.
        mMax = getIntent().getIntExtra(MAX_OTC, 3);
        mGiftNumber.setText("恭喜您获得 " + mAdd + " 张加时卡");
        mGiftMaxNumber.setText("此奖励最多累积 " + mMax + " 张");

        mContainer.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.gift_anim));
        // The rotation starts 400 ms after the container animation, and only if the activity is
        // still resumed then.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isOnResume)
                    mTurntable.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.gift_anim_rotate));
            }
        }, 400);
    }

    @Override
    protected boolean isNeedHideStatusBar() {
        return true;
    }

    /**
     * Overriding finish removes the exit transition for every close path, including the confirm
     * button and the back key.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        // Clearing both view animations before the superclass teardown stops them from running on
        // a destroyed screen.
        mContainer.clearAnimation();
        mTurntable.clearAnimation();
        super.onDestroy();
    }
}
