/*
 * Builds the witch's save prompt from the countdown message and answers it with a type 9 action on
 * either button. Confirm sends the attacked seat's number and cancel sends 0, each before the base
 * dialog's own click handling. When number is 0, the seat view and the save button are hidden, so
 * only cancel is left.
 */
package qsbk.app.werewolf.b;

import android.support.v4.app.Fragment;
import android.view.View;

import qsbk.app.werewolf.R;
import qsbk.app.werewolf.model.VoteMsg;

/**
 * The witch's save prompt (types 17 and 93): the seat killed tonight; confirm saves it, cancel
 * does not. Seat 0 means nobody was killed.
 */
public class WitchSaveDialog extends PlayerConfirmDialog {

    public WitchSaveDialog(Fragment fragment) {
        super(fragment);
    }

    @Override
    protected int getViewStubLayoutId() {
        return R.layout.dialog_private_room_close;
    }

    @Override
    public String getMessage() {
        return "女巫救人";
    }

    @Override
    protected void initData() {
        super.initData();
        tvText.setText(mCountDownMessage.getContent());
        btnCancel.setText("不救");
        btnVote.setText("救人");
        if (mCountDownMessage.number == 0) {
            flUser.setVisibility(View.GONE);
            btnVote.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onConfirmBtnClicked() {
        doRoleAction(VoteMsg.createDoctorSaveMessage(mCountDownMessage.number));
        super.onConfirmBtnClicked();
    }

    @Override
    protected void onCancelBtnClicked() {
        // Seat 0 in a type 9 action means no save, so declining and the nobody-attacked case send
        // the same frame.
        doRoleAction(VoteMsg.createDoctorSaveMessage(0));
        super.onCancelBtnClicked();
    }
}
