package qsbk.app.werewolf.b;

import android.support.v4.app.Fragment;

import qsbk.app.werewolf.R;

/**
 * The seat the player just shot (an outbound type 12), shown for a few seconds.
 */
public class ShootTargetDialog extends BasePlayerInfoDialog {

    public ShootTargetDialog(Fragment fragment) {
        super(fragment);
    }

    @Override
    protected int getViewStubLayoutId() {
        return R.layout.dialog_base_player_info;
    }

    @Override
    public String getMessage() {
        return "开枪目标";
    }

    @Override
    protected void initData() {
        super.initData();
        tvText.setText("你带走了" + mCountDownMessage.number + "号玩家");
    }
}
