/*
 * Shows the seer's night check. The cancel button is always hidden. Seat number 0 means no one was
 * checked, so an empty view replaces the player block, text, role image and vote button. Otherwise
 * a wolf or human image is chosen from the message, and its content is centred. test shows the
 * dialog with a sample message for seat 1.
 */
package qsbk.app.werewolf.b;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import qsbk.app.werewolf.R;
import qsbk.app.werewolf.model.SeerCheckResultMessage;

public class SeerCheckResultDialog extends PlayerConfirmDialog {

    protected ImageView ivRole;

    public SeerCheckResultDialog(Fragment fragment) {
        super(fragment);
    }

    public SeerCheckResultDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected int getViewStubLayoutId() {
        return R.layout.dialog_seer_check_result;
    }

    @Override
    protected void initView() {
        super.initView();
        ivRole = (ImageView) findViewById(R.id.iv_role);
    }

    @Override
    protected void initData() {
        super.initData();

        btnCancel.setVisibility(View.GONE);

        // Seat 0 is the no-check case; every result-specific view is hidden, so nothing from a
        // previous result can show.
        if (mCountDownMessage.number == 0) {
            flUser.setVisibility(View.GONE);
            findViewById(R.id.empty).setVisibility(View.VISIBLE);
            tvText.setVisibility(View.GONE);
            ivRole.setVisibility(View.GONE);

            btnVote.setVisibility(View.GONE);
        } else {
            findViewById(R.id.empty).setVisibility(View.GONE);
            ivRole.setVisibility(View.VISIBLE);
            // Requires the countdown message to be a SeerCheckResultMessage; both images are
            // passed through ThemeUtils so the current theme's drawable is used.
            if (((SeerCheckResultMessage) mCountDownMessage).isWolf()) {
                ivRole.setImageResource(qsbk.app.werewolf.utils.ThemeUtils.getRealResId(R.drawable.room_wolf_checked));
            } else {
                ivRole.setImageResource(qsbk.app.werewolf.utils.ThemeUtils.getRealResId(R.drawable.room_human));
            }
            tvText.setText(mCountDownMessage.getContent());
            tvText.setGravity(Gravity.CENTER);
            tvText.setVisibility(View.VISIBLE);

            btnVote.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public String getMessage() {
        return qsbk.app.werewolf.utils.ThemeUtils.getRealResStr(R.string.seer_check_result);
    }

    /**
     * Number 1 sends the sample through the non-empty branch of initData.
     */
    public static void test(Fragment fragment) {
        SeerCheckResultMessage message = new SeerCheckResultMessage();
        message.type = 16;
        message.number = 1;

        SeerCheckResultDialog dialog = new SeerCheckResultDialog(fragment);
        dialog.setCountDown(message);
        dialog.show();
    }
}
