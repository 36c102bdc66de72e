/*
 * Shows a confirmation dialog for one diamond package. initData fills in a package image chosen by
 * list position, an optional bonus badge and a description line built from the Diamond. Each of
 * the two payment choices hands the Diamond's pr and parsed mv to the hosting PayActivity and then
 * closes the dialog. The activity link exists only when the dialog is built with a PayActivity
 * context; with any other context, or with a null Diamond, both choices just dismiss. initView
 * must run before initData, because initData writes to the views that initView looks up.
 */
package qsbk.app.werewolf.b;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import qsbk.app.werewolf.R;
import qsbk.app.werewolf.ui.pay.PayActivity;

/**
 * 确认支付界面
 */
public class PayConfirmDialog extends ClosableInfoDialog {
    private int mPosition;
    private TextView tv_pay_desc;
    private TextView tv_choice_zfb;
    private TextView tv_choice_wx;
    private TextView tv_addition;
    private FrameLayout fl_addition_layout;
    private ImageView iv_diamond_package;
    private qsbk.app.core.model.Diamond mDiamond;
    /**
     * Null unless the constructor's context is a PayActivity; both click handlers check it before
     * calling any payment method.
     */
    private PayActivity payActivity;

    /**
     * position selects the package artwork through getDiamondPackageResId; if diamond is null,
     * initData leaves every view unfilled.
     */
    public PayConfirmDialog(Context context, qsbk.app.core.model.Diamond diamond, int position) {
        super(context);
        if (context instanceof PayActivity) {
            payActivity = (PayActivity) context;
        }
        mDiamond = diamond;
        mPosition = position;

    }

    @Override
    protected int getViewStubLayoutId() {
        return R.layout.dialog_pay_confirm;
    }


    @Override
    protected void initView() {
        super.initView();

        iv_diamond_package = (ImageView) findViewById(R.id.iv_diamond_package);
        fl_addition_layout = (FrameLayout) findViewById(R.id.fl_addition_layout);
        tv_addition = (TextView) findViewById(R.id.tv_addition);
        tv_addition.setTypeface(qsbk.app.werewolf.utils.FontUtils.getMFTongXinFont());
        tv_pay_desc = (TextView) findViewById(R.id.tv_pay_desc);

        tv_choice_zfb = (TextView) findViewById(R.id.tv_choice_zfb);
        tv_choice_zfb.setTypeface(qsbk.app.werewolf.utils.FontUtils.getMFTongXinFont());

        tv_choice_wx = (TextView) findViewById(R.id.tv_choice_wx);
        tv_choice_wx.setTypeface(qsbk.app.werewolf.utils.FontUtils.getMFTongXinFont());

        // Calls payActivity.do_ali_pay with pr and with mv parsed as a float, then dismisses
        // whether or not a payment call was made.
        tv_choice_zfb.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (payActivity != null && mDiamond != null) {
                    payActivity.do_ali_pay(mDiamond.pr, Float.parseFloat(mDiamond.mv));
                }
                dismiss();
            }
        });
        // Same flow as the other choice, but it calls do_wechat_pay instead.
        tv_choice_wx.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (payActivity != null && mDiamond != null) {
                    payActivity.do_wechat_pay(mDiamond.pr, Float.parseFloat(mDiamond.mv));
                }
                dismiss();
            }
        });

    }


    @Override
    protected void initData() {
        super.initData();

        int resId = 0;
        if (mDiamond != null) {
            resId = getDiamondPackageResId(mPosition);
            iv_diamond_package.setImageResource(resId);
            // The bonus badge appears only for a positive ce; for example, ce 20 shows "+20". Zero
            // or a negative value hides the layout with GONE, so it takes up no space.
            if (mDiamond.ce > 0) {
                tv_addition.setTypeface(qsbk.app.werewolf.utils.FontUtils.getMFTongXinFont());
                tv_addition.setText("+" + Long.toString(mDiamond.ce));
                fl_addition_layout.setVisibility(View.VISIBLE);
            } else {
                fl_addition_layout.setVisibility(View.GONE);
            }
            tv_pay_desc.setText(getPayDesc());
        }
    }

    /**
     * Dereferences mDiamond without a check; initData calls it only inside its null test.
     */
    private String getPayDesc() {
        return mDiamond.pr + "元购买" + (mDiamond.cn + mDiamond.ce) + "钻石，请选择支付方式";
    }


    @Override
    public String getMessage() {
        return "购买详情";
    }


    /**
     * Clamps position to the range 1 to 6 before the switch, so 0 or any negative number gets the
     * first artwork and, for example, 9 gets the sixth. Because of the clamp, the default branch
     * is never reached.
     */
    private int getDiamondPackageResId(int position) {
        int resId = 0;
        if (position < 1) position = 1;
        else if (position > 6) position = 6;
        switch (position) {
            case 1:
                resId = R.drawable.ic_pay_diamond_package_1;
                break;
            case 2:
                resId = R.drawable.ic_pay_diamond_package_2;
                break;
            case 3:
                resId = R.drawable.ic_pay_diamond_package_3;
                break;
            case 4:
                resId = R.drawable.ic_pay_diamond_package_4;
                break;
            case 5:
                resId = R.drawable.ic_pay_diamond_package_5;
                break;
            case 6:
                resId = R.drawable.ic_pay_diamond_package_6;
                break;
            default:
                break;
        }
        return resId;
    }

    /**
     * Asks AccountManager for the in-game state each time this is called, so the result follows
     * the current account state.
     */
    @Override
    protected boolean isSupportImmersiveNavigationBar() {
        return qsbk.app.werewolf.utils.AccountManager.getInstance().isInGame();
    }

}
