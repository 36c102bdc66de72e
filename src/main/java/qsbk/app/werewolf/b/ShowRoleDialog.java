/*
 * Player-info dialog that reveals a role. It reuses the base player-info layout and makes the role
 * image visible with the icon that ThemeUtils maps from the ShowRoleMessage's role. It shows the
 * message content centered. initData casts mCountDownMessage, so it must be a ShowRoleMessage.
 */
package qsbk.app.werewolf.b;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import qsbk.app.werewolf.R;
import qsbk.app.werewolf.model.ShowRoleMessage;
import qsbk.app.werewolf.utils.ThemeUtils;

public class ShowRoleDialog extends BasePlayerInfoDialog {
    protected ImageView ivRole;

    public ShowRoleDialog(Fragment parent) {
        super(parent);
    }

    public ShowRoleDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected int getViewStubLayoutId() {
        return R.layout.dialog_base_player_info;
    }

    @Override
    protected void initView() {
        super.initView();
        ivRole = (ImageView) findViewById(R.id.iv_role);
    }

    @Override
    protected void initData() {
        super.initData();
        ivRole.setVisibility(View.VISIBLE);
        ivRole.setImageResource(ThemeUtils.getRoleResId(((ShowRoleMessage) mCountDownMessage).role));
        tvText.setText(mCountDownMessage.getContent());
        // Centering is fixed here; it does not change with the line count.
        tvText.setGravity(Gravity.CENTER);
    }

    @Override
    public String getMessage() {
        return ThemeUtils.getRealResStr(R.string.game_show_role);
    }
}
