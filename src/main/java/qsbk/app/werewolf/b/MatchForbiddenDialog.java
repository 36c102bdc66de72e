/*
 * Error dialog whose only button shows the seconds left until it closes, refreshed on each tick.
 * Its initData replaces the parent's so the text comes from getContent rather than from an
 * ErrorMessage cast.
 */
package qsbk.app.werewolf.b;

import android.support.v4.app.Fragment;

/**
 * Matching is forbidden for a while (ForbiddenMessage, match socket 1011). When the countdown
 * ends the listener runs first, then the dialog closes.
 */
public class MatchForbiddenDialog extends BaseErrorDialog {
    private CountDownFinishListener mCountDownFinishListener;

    public interface CountDownFinishListener {
        void onCountDownFinish();
    }

    public MatchForbiddenDialog(Fragment fragment) {
        super(fragment);
    }

    public void setCountDownFinishListener(CountDownFinishListener listener) {
        mCountDownFinishListener = listener;
    }

    @Override
    public String getMessage() {
        return "禁止匹配";
    }

    @Override
    protected void initData() {
        // BaseErrorDialog.initData is skipped because it would cast the message to ErrorMessage,
        // so the timer is started directly here.
        startCountDown(mCountDown);
        tvContent.setText(mCountDownMessage.getContent());
    }

    @Override
    protected void onCountDownTick(long millisUntilFinished) {
        // Integer division truncates the remaining time. With a count of 10 the first tick at
        // about 10 500 ms shows 10, and the label reaches 0 during the last second.
        mButton.setText("离开(" + millisUntilFinished / 1000 + ")");
    }

    @Override
    protected boolean onCountDownFinish() {
        if (mCountDownFinishListener != null) {
            mCountDownFinishListener.onCountDownFinish();
        }
        // Returning false lets the base timer dismiss the dialog once the listener has run.
        return false;
    }
}
