/*
 * Base for dialogs about a single seat. initView finds the avatar, number and text views inside
 * the inflated stub. initData lets the parent start the countdown, then shows the seat number and
 * loads that seat's avatar. The avatar URL comes from the host RoomFragment, and any other host
 * gets an empty URL.
 */
package qsbk.app.werewolf.b;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import qsbk.app.werewolf.R;
import qsbk.app.werewolf.ui.room.RoomFragment;
import qsbk.app.werewolf.utils.ImageLoader;

/**
 * Info dialog about one seat: its avatar and number over a line of text. The stub layout holds
 * fl_user, avatar, tv_number and tv_text.
 */
public abstract class BasePlayerInfoDialog extends BaseInfoConfirmDialog {
    protected View flUser;
    protected ImageView ivAvatar;
    protected TextView tvNumber;
    protected TextView tvText;

    public BasePlayerInfoDialog(Fragment fragment) {
        super(fragment);
    }

    public BasePlayerInfoDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void initView() {
        super.initView();
        flUser = findViewById(R.id.fl_user);
        ivAvatar = (ImageView) findViewById(R.id.avatar);
        tvNumber = (TextView) findViewById(R.id.tv_number);
        tvText = (TextView) findViewById(R.id.tv_text);
    }

    @Override
    protected void initData() {
        super.initData();
        // By default this is the number field of mCountDownMessage, so the message must be set
        // before show. Subclasses can override getPlayerNumber to choose a different seat.
        int number = getPlayerNumber();
        tvNumber.setText(String.valueOf(number));
        // mFragment is null when the Context constructor was used, and instanceof on null is
        // false, so those dialogs fall back to the empty URL.
        String avatar = mFragment instanceof RoomFragment ? ((RoomFragment) mFragment).getAvatar(number) : "";
        ImageLoader.getInstance().loadAvatar((SimpleDraweeView) ivAvatar, avatar, ImageLoader.getInstance().getDialogAvatarOverlayDrawable());
    }

    protected int getPlayerNumber() {
        return mCountDownMessage.number;
    }
}
