package qsbk.app.werewolf.b;

import android.support.v4.app.Fragment;

import qsbk.app.werewolf.R;

/**
 * The black marketeer's gift at night (type 86): the seat and the message text.
 */
public class BlackMarketeerSendGiftDialog extends BasePlayerInfoDialog {

    public BlackMarketeerSendGiftDialog(Fragment fragment) {
        super(fragment);
    }

    @Override
    protected int getViewStubLayoutId() {
        return R.layout.dialog_base_player_info;
    }

    @Override
    public String getMessage() {
        return "黑商送礼";
    }

    @Override
    protected void initData() {
        super.initData();
        tvText.setText(mCountDownMessage.getContent());
    }
}
