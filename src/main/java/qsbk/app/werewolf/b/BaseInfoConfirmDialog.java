/*
 * Base of the centered dialogs that share one frame. initView sets the content background, an
 * optional enter animation, the title text from getMessage in a custom font and an optional close
 * button, then inflates the subclass's body into a ViewStub. initData starts a countdown of
 * mCountDown seconds; setCountDown must set that value beforehand, or no timer runs. When the
 * timer ends, the dialog dismisses itself unless onCountDownFinish returns true. dismiss releases
 * the fragment, the timer and the message, and empties the container.
 */
package qsbk.app.werewolf.b;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import qsbk.app.werewolf.R;
import qsbk.app.werewolf.model.CountDownMessage;
import qsbk.app.werewolf.model.VoteMsg;
import qsbk.app.werewolf.ui.room.RoomFragment;

public abstract class BaseInfoConfirmDialog extends BaseDialog {
    /**
     * Only the Fragment constructor sets this. With the Context constructors it stays null, so
     * doRoleAction does nothing.
     */
    protected Fragment mFragment;
    protected CountDownMessage mCountDownMessage;
    /**
     * Seconds; zero or less starts no timer.
     */
    protected int mCountDown;
    private CountDownTimer mCountDownTimer;

    //UI
    private ImageView ivClose;
    private ImageView ivBack;
    private TextView tvMessage;
    private View mDialogContentView;

    public BaseInfoConfirmDialog(Fragment fragment) {
        super(fragment.getContext(), R.style.SimpleDialog_Fullscreen);
        mFragment = fragment;
    }

    public BaseInfoConfirmDialog(Context context) {
        super(context, R.style.SimpleDialog_Fullscreen);
    }

    public BaseInfoConfirmDialog(Context context, int style) {
        super(context, style);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_base_info_confirm;
    }

    /**
     * The body layout that is inflated into the stub under the title.
     */
    abstract protected int getViewStubLayoutId();

    /**
     * 子类应该重写,显示消息
     */
    abstract public String getMessage();

    @Override
    protected void initView() {
        mDialogContentView = findViewById(R.id.dialog_content);
        if (showDialogContentBg()) {
            mDialogContentView.setBackgroundResource(R.drawable.bg_dialog_base_with_bg);
        }
        if (showEnterAnim()) {
            mDialogContentView.startAnimation(AnimationUtils.loadAnimation(qsbk.app.core.utils.AppUtils.getInstance().getAppContext(), R.anim.dialog_show_anim));
        }
        tvMessage = (TextView) findViewById(R.id.tv_message);
        tvMessage.setTypeface(qsbk.app.werewolf.utils.FontUtils.getMFTongXinFont());
        tvMessage.setText(getMessage());
        ivClose = (ImageView) findViewById(R.id.iv_close);
        if (showClose()) {
            ivClose.setImageResource(R.drawable.ic_close);
            ivClose.setVisibility(View.VISIBLE);
            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCloseClick();
                }
            });
        }

        ivBack = (ImageView) findViewById(R.id.iv_back);

        //子view
        ViewStub stub = (ViewStub) findViewById(R.id.stub);
        // A layout without the stub skips the body entirely, so getViewStubLayoutId is never read
        // there.
        if (stub != null) {
            stub.setLayoutResource(getViewStubLayoutId());
            stub.inflate();
        }
    }

    /**
     * 是否显示进入动画,默认不显示
     */
    protected boolean showEnterAnim() {
        return false;
    }

    protected boolean showDialogContentBg() {
        return true;
    }

    /**
     * 显示关闭按键？默认为不显示
     */
    protected boolean showClose() {
        return false;
    }

    /**
     * 关闭按键点击后进行处理
     */
    protected void onCloseClick() {
        dismiss();
    }

    /**
     * A null listener leaves the back button as the layout defines it.
     */
    protected void setBack(int resId, View.OnClickListener listener) {
        if (listener != null) {
            ivBack.setVisibility(View.VISIBLE);
            ivBack.setImageResource(resId);
            ivBack.setOnClickListener(listener);
        }
    }

    protected void onConfirmBtnClicked() {
        dismiss();
    }

    protected void onCancelBtnClicked() {
        dismiss();
    }

    /**
     * Only a RoomFragment receives the action; with any other fragment or none, nothing happens.
     */
    protected void doRoleAction(VoteMsg msg) {
        if (msg != null) {
            if (mFragment instanceof RoomFragment) {
                ((RoomFragment) mFragment).doRoleAction(msg);
            }
        }
    }

    protected void startCountDown(long countDown) {
        if (countDown > 0) {
            if (mCountDownTimer != null) {
                mCountDownTimer.cancel();
            }
            // Any earlier timer is cancelled first, so only one runs at a time. For example,
            // countDown 10 runs for 10 500 ms, with a tick every 500 ms that passes the time left
            // to onCountDownTick.
            mCountDownTimer = new CountDownTimer(countDown * 1000 + 500, 500) {
                @Override
                public void onTick(long millisUntilFinished) {
                    onCountDownTick(millisUntilFinished);
                }

                @Override
                public void onFinish() {
                    // When onCountDownFinish returns false, the dialog dismisses itself, but only
                    // while its window exists and, for an Activity context, only while that
                    // Activity is not finishing.
                    if (getContext() != null && !onCountDownFinish()) {
                        Context context = getContext();
                        if (context instanceof Activity) {
                            if (!((Activity) context).isFinishing() && getWindow() != null) {
                                if (isShowing()) {
                                    dismiss();
                                }
                            }
                        } else if (getWindow() != null) {
                            if (isShowing()) {
                                dismiss();
                            }
                        }
                    }
                }
            };
            mCountDownTimer.start();
        }
    }

    /**
     * Return true to keep the dialog open after the countdown ends.
     */
    protected boolean onCountDownFinish() {
        return false;
    }
    protected void onCountDownTick( long millisUntilFinished) {

    }

    @Override
    protected void initData() {
        startCountDown(mCountDown);
    }

    @Override
    protected boolean cancelOutside() {
        return false;
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    /**
     * The timer is cancelled here, so its onFinish cannot fire after dismissal. The container is
     * emptied before super.dismiss, so R.id.container must exist in the layout and be a ViewGroup.
     */
    @Override
    public void dismiss() {
        mFragment = null;
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        mCountDownMessage = null;

        ((ViewGroup) getContent()).removeAllViews();
        super.dismiss();
    }

    public View getContent() {
        return findViewById(R.id.container);
    }


    /**
     * countDownMessage must not be null. Only count is read here, and subclasses read the message
     * itself in their initData.
     */
    public void setCountDown(CountDownMessage countDownMessage) {
        mCountDownMessage = countDownMessage;
        mCountDown = countDownMessage.count;
    }

    @Override
    protected float getDimAmount() {
        return 0.5f;
    }

}
