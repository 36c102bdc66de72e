/*
 * Shows several seats in one dialog. initData lets the parent start the countdown, writes the
 * formatted seat list with the death label, then appends one square avatar view per seat to
 * ll_players. getPlayerNumbers is the hook subclasses override to choose which seats appear.
 */
package qsbk.app.werewolf.b;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import qsbk.app.werewolf.R;
import qsbk.app.werewolf.model.DayMessage;
import qsbk.app.werewolf.ui.room.RoomFragment;
import qsbk.app.werewolf.utils.ImageLoader;
import qsbk.app.werewolf.utils.WerewolfUtils;

/**
 * Info dialog about several seats: a row of avatars (ll_players) over their numbers (tv_text). By
 * default the seats are those killed in the night of a DayMessage.
 */
public class LastNightDeadDialog extends BaseInfoConfirmDialog {
    private ViewGroup llPlayers;

    public LastNightDeadDialog(Fragment fragment) {
        super(fragment);
    }

    public LastNightDeadDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected int getViewStubLayoutId() {
        return R.layout.dialog_run_for_sheriff_vote_draw;
    }

    @Override
    public String getMessage() {
        return "昨夜死亡";
    }

    @Override
    protected void initView() {
        super.initView();
        llPlayers = (ViewGroup) findViewById(R.id.ll_players);
    }

    @Override
    protected void initData() {
        super.initData();
        List<Integer> numbers = getPlayerNumbers();
        ((TextView) findViewById(R.id.tv_text)).setText(WerewolfUtils.formatPlayers(numbers, "死亡"));
        if (numbers == null) {
            return;
        }
        // Each avatar is 56 dp square with 4 dp margins on both sides, taking 64 dp of the row;
        // three deaths need 192 dp.
        int size = WerewolfUtils.dp2Int(56);
        for (Integer number : numbers) {
            SimpleDraweeView avatar = new SimpleDraweeView(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.leftMargin = lp.rightMargin = WerewolfUtils.dp2Int(4);
            llPlayers.addView(avatar, lp);
            // Outside a RoomFragment every seat gets an empty URL, so loadAvatar receives "" for
            // each one.
            String url = mFragment instanceof RoomFragment ? ((RoomFragment) mFragment).getAvatar(number) : "";
            ImageLoader.getInstance().loadAvatar(avatar, url, ImageLoader.getInstance().getDialogAvatarOverlayDrawable());
        }
    }

    protected List<Integer> getPlayerNumbers() {
        return ((DayMessage) mCountDownMessage).killed;
    }
}
