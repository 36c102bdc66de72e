/*
 * Reuses the base player-info layout for a wolf_suicide_title dialog. initView sets the themed
 * room_wolf image on iv_role, and initData, after the base initData, makes that image visible and
 * puts the message's content into tvText.
 */
package qsbk.app.werewolf.b;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import qsbk.app.werewolf.R;

public class WerewolfSuicideDialog extends BasePlayerInfoDialog {
    protected ImageView ivRole;

    public WerewolfSuicideDialog(Fragment fragment) {
        super(fragment);
    }

    public WerewolfSuicideDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected int getViewStubLayoutId() {
        return R.layout.dialog_base_player_info;
    }

    @Override
    protected void initView() {
        super.initView();
        ivRole = (ImageView) findViewById(R.id.iv_role);
        ivRole.setImageResource(qsbk.app.werewolf.utils.ThemeUtils.getRealResId(R.drawable.room_wolf));
    }

    @Override
    protected void initData() {
        super.initData();
        // The image is only set in initView, so here it just needs to be made visible before the
        // content text is filled in.
        ivRole.setVisibility(View.VISIBLE);
        tvText.setText(mCountDownMessage.getContent());
    }

    @Override
    public String getMessage() {
        return qsbk.app.werewolf.utils.ThemeUtils.getRealResStr(R.string.wolf_suicide_title);
    }

}
