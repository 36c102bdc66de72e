/*
 * Confirmation dialog for three private-room actions, chosen from the PrivateRoomCloseMessage
 * passed to setCountDown. If the message names a player, the action is kicking that player; if
 * onlineCount is 1, it is dissolving the room; otherwise it is leaving. setCountDown has to run
 * before initData, getMessage and onConfirmBtnClicked, since each of them reads mMessage. On
 * confirm, the matching request goes to the owning PrivateRoomFragment, and then the parent's
 * confirm handling runs.
 */
package qsbk.app.werewolf.b;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import qsbk.app.werewolf.R;
import qsbk.app.werewolf.model.BaseMessage;
import qsbk.app.werewolf.model.CountDownMessage;
import qsbk.app.werewolf.model.PrivateRoomCloseMessage;
import qsbk.app.werewolf.model.VoteMsg;
import qsbk.app.werewolf.ui.room.PrivateRoomFragment;

/**
 * 私房解散关闭弹窗
 */
public class PrivateRoomCloseDialog extends PlayerConfirmDialog {

    /**
     * Set only by setCountDown; it carries either a player to kick or the online count that
     * decides between dissolving and leaving.
     */
    private qsbk.app.werewolf.model.PrivateRoomCloseMessage mMessage;
    private TextView tvName;

    public PrivateRoomCloseDialog(Fragment fragment) {
        super(fragment);
    }

    public PrivateRoomCloseDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected int getViewStubLayoutId() {
        return R.layout.dialog_private_room_close;
    }

    @Override
    protected void initView() {
        super.initView();
        tvName = (TextView) findViewById(R.id.tv_name);
    }

    /**
     * The player check comes first, so a message with a player is always a kick, even when
     * onlineCount is 1. Only the kick case shows the avatar and the name.
     */
    @Override
    protected void initData() {
        tvNumber.setVisibility(View.GONE);
        if(mMessage.player != null) {
            flUser.setVisibility(View.VISIBLE);
            tvName.setVisibility(View.VISIBLE);
            tvText.setText("确认将Ta踢出房间吗？");
            qsbk.app.werewolf.utils.ImageLoader.getInstance().loadAvatar((SimpleDraweeView) ivAvatar, mMessage.player.getUserAvatar()
                    , qsbk.app.werewolf.utils.ImageLoader.getInstance().getDialogAvatarOverlayDrawable());
            tvName.setText(mMessage.player.getUserName());
        }else if(mMessage.onlineCount == 1) {
            flUser.setVisibility(View.GONE);
            tvName.setVisibility(View.GONE);
            tvText.setText("确认要解散房间吗？");
        }else{
            flUser.setVisibility(View.GONE);
            tvName.setVisibility(View.GONE);
            tvText.setText("确认要离开房间吗？");
        }
        btnCancel.setVisibility(View.VISIBLE);
        btnCancel.setText(qsbk.app.werewolf.utils.ThemeUtils.getRealResStr(R.string.setting_cancel));
        btnCancel.setBackgroundResource(R.drawable.bg_btn_blue);
        btnVote.setVisibility(View.VISIBLE);
        btnVote.setText(qsbk.app.werewolf.utils.ThemeUtils.getRealResStr(R.string.setting_confirm));
    }

    /**
     * The cast means any CountDownMessage that is not a PrivateRoomCloseMessage throws a
     * ClassCastException here.
     */
    @Override
    public void setCountDown(CountDownMessage countDownMessage) {
        super.setCountDown(countDownMessage);
        mMessage = (PrivateRoomCloseMessage) countDownMessage;
    }

    /**
     * The title follows the same order as initData: kick first, then dissolve for a single
     * occupant, otherwise leave.
     */
    @Override
    public String getMessage() {
        return mMessage.player != null ? "踢出房间" : mMessage.onlineCount == 1?"解散房间":"离开房间";
    }

    /**
     * Requests are sent only when the owner is a PrivateRoomFragment. The delete message is used
     * for a lone occupant and the exit message otherwise. The parent handler runs afterward in
     * every case.
     */
    @Override
    protected void onConfirmBtnClicked() {
        if(mFragment instanceof PrivateRoomFragment) {
            if(mMessage.player != null) {
                ((PrivateRoomFragment)mFragment).doKickOut(mMessage.player.getUserId());
            }else {
                BaseMessage message = (mMessage.onlineCount == 1?VoteMsg.createPrivateRoomDeleteMessage():VoteMsg.createPrivateRoomExitMessage());
                ((PrivateRoomFragment)mFragment).doClose(message);
            }
        }
        super.onConfirmBtnClicked();
    }
}
