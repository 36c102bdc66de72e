/*
 * Shows the player-info dialog for a night result for the seat in mCountDownMessage.number; seat 0
 * replaces the user frame with the empty view. The title is chosen by message type, and test shows
 * the empty case with type 29.
 */
package qsbk.app.werewolf.b;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import qsbk.app.werewolf.R;
import qsbk.app.werewolf.model.CountDownMessage;

public class WerewolfKillResultDialog extends BasePlayerInfoDialog {

    public WerewolfKillResultDialog(Fragment fragment) {
        super(fragment);
    }

    public WerewolfKillResultDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected int getViewStubLayoutId() {
        return R.layout.dialog_werewolf_kill_result;
    }


    @Override
    protected void initData() {
        super.initData();
        // Number 0 means there is no seat to show, so the layout's empty view replaces flUser.
        if (mCountDownMessage.number == 0) {
            flUser.setVisibility(View.GONE);
            findViewById(R.id.empty).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public String getMessage() {
        // Type 83 selects wolf_younger_brother_kill_result and 92 selects guard_protect_result;
        // any other type, such as 29 in test, falls back to wolf_kill_result.
        return mCountDownMessage.type == 83 ? qsbk.app.werewolf.utils.ThemeUtils.getRealResStr(R.string.wolf_younger_brother_kill_result) :
                mCountDownMessage.type == 92 ? qsbk.app.werewolf.utils.ThemeUtils.getRealResStr(R.string.guard_protect_result) :
                        qsbk.app.werewolf.utils.ThemeUtils.getRealResStr(R.string.wolf_kill_result);
    }

    public static void test(Fragment fragment) {
        CountDownMessage message = new CountDownMessage();
        message.type = 29;
        message.number = 0;
        WerewolfKillResultDialog dialog = new WerewolfKillResultDialog(fragment);
        dialog.setCountDown(message);
        dialog.show();
    }
}
