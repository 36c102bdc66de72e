package qsbk.app.werewolf.b;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.TextView;

import qsbk.app.werewolf.R;
import qsbk.app.werewolf.utils.ThemeUtils;

/**
 * Card dialog: a big card image (iv_avatar) over a text. Shown as is for the black marketeer's gift
 * (type 87); subclasses fill the card in initUI.
 */
public class BlackMarketeerGiftDialog extends BaseInfoConfirmDialog {
    protected ImageView ivAvatar;

    public BlackMarketeerGiftDialog(Fragment fragment) {
        super(fragment);
    }

    public BlackMarketeerGiftDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected int getViewStubLayoutId() {
        return R.layout.dialog_role_confirm;
    }

    @Override
    public String getMessage() {
        return "黑商的礼物";
    }

    @Override
    protected void initView() {
        super.initView();
        ivAvatar = (ImageView) findViewById(R.id.iv_avatar);
    }

    @Override
    protected void initData() {
        super.initData();
        initUI();
    }

    protected void initUI() {
        ivAvatar.setImageResource(ThemeUtils.getRealResId(R.drawable.room_window_black_marketeer));
        ((TextView) findViewById(R.id.skill_tip)).setText(mCountDownMessage.getContent());
    }
}
