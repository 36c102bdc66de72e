package qsbk.app.werewolf.b;

import android.support.v4.app.Fragment;

import qsbk.app.werewolf.R;

/**
 * One seat is out of the game: shot, killed or voted out.
 */
public class PlayerOutDialog extends BasePlayerInfoDialog {

    public PlayerOutDialog(Fragment fragment) {
        super(fragment);
    }

    @Override
    protected int getViewStubLayoutId() {
        return R.layout.dialog_base_player_info;
    }

    @Override
    public String getMessage() {
        return "出局";
    }

    @Override
    protected void initData() {
        super.initData();
        tvText.setText(mCountDownMessage.number + "号玩家出局");
    }
}
