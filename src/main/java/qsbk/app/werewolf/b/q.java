package qsbk.app.werewolf.b;

import android.support.v4.app.Fragment;

/**
 * Matching is forbidden for a while (ForbiddenMessage, match socket 1011). When the countdown
 * ends the listener runs first, then the dialog closes.
 */
public class q extends u {
    private a mCountDownFinishListener;

    public interface a {
        void onCountDownFinish();
    }

    public q(Fragment fragment) {
        super(fragment);
    }

    public void setCountDownFinishListener(a listener) {
        mCountDownFinishListener = listener;
    }

    @Override
    public String getMessage() {
        return "禁止匹配";
    }

    @Override
    protected void initData() {
        startCountDown(mCountDown);
        tvContent.setText(mCountDownMessage.getContent());
    }

    @Override
    protected void onCountDownTick(long millisUntilFinished) {
        mButton.setText("离开(" + millisUntilFinished / 1000 + ")");
    }

    @Override
    protected boolean onCountDownFinish() {
        if (mCountDownFinishListener != null) {
            mCountDownFinishListener.onCountDownFinish();
        }
        return false;
    }
}
