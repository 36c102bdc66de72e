/*
 * Player-info dialog for a sheriff-badge vote. If the VoteMessage number is 0, the title uses the
 * sheriff_tear_up_badge string and the badge image is hidden. Any other number uses
 * sheriff_handle_badge and shows the badge. getPlayerNumber chooses the displayed player by the
 * same test. Every method casts mCountDownMessage to VoteMessage, so setCountDown must receive one
 * before the dialog is shown.
 */
package qsbk.app.werewolf.b;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import qsbk.app.werewolf.R;
import qsbk.app.werewolf.model.VoteMessage;
import qsbk.app.werewolf.utils.ThemeUtils;

public class SheriffInfoDialog extends BasePlayerInfoDialog {
    protected ImageView ivSheriff;

    public SheriffInfoDialog(Fragment parent) {
        super(parent);
    }

    public SheriffInfoDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected int getViewStubLayoutId() {
        return R.layout.dialog_base_player_info;
    }

    @Override
    protected void initView() {
        super.initView();

        ivSheriff = (ImageView) findViewById(R.id.iv_sheriff);
    }

    @Override
    protected void initData() {
        super.initData();

        tvText.setVisibility(View.VISIBLE);
        tvText.setText(mCountDownMessage.getContent());

        if (((VoteMessage) mCountDownMessage).number == 0) {
            ivSheriff.setVisibility(View.GONE);
        } else {
            ivSheriff.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public String getMessage() {
        return ((VoteMessage) mCountDownMessage).number == 0 ?
                ThemeUtils.getRealResStr(R.string.sheriff_tear_up_badge) : ThemeUtils.getRealResStr(R.string.sheriff_handle_badge);
    }

    @Override
    protected int getPlayerNumber() {
        VoteMessage message = (VoteMessage) mCountDownMessage;
        // Number 0 falls back to the sender. For example, from=1 and number=0 shows player 1,
        // while number=5 shows player 5.
        return message.number == 0 ? message.from : message.number;
    }

    public static void test(Fragment fragment) {
        // Sample message for manual display: type 63, sender 1 and number left unset, passed to
        // setCountDown before show.
        VoteMessage message = new VoteMessage();
        message.type = 63;
        message.from = 1;
        SheriffInfoDialog dialog = new SheriffInfoDialog(fragment);
        dialog.setCountDown(message);
        dialog.show();
    }
}
