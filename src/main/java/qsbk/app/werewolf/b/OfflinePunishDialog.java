package qsbk.app.werewolf.b;

import android.support.v4.app.Fragment;

/**
 * Punishment for going offline (type 94): the message text and one button.
 */
public class OfflinePunishDialog extends BaseErrorDialog {

    public OfflinePunishDialog(Fragment fragment) {
        super(fragment);
    }

    @Override
    public String getMessage() {
        return "掉线惩罚";
    }

    @Override
    protected void initData() {
        startCountDown(mCountDown);
        tvContent.setText(mCountDownMessage.getContent());
    }
}
