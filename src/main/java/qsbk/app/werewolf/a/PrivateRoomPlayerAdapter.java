/*
 * Binds a private room's seats into a RecyclerView, one row per seat up to playerCount, even when
 * the player list is shorter. Each row is drawn in one of three ways. A seat whose player has a
 * user id above zero shows the avatar with a ready or not-ready overlay, a master or delete badge,
 * and a speaking bubble. A seat with user id 0 is an invite slot. Any other seat is empty. Built
 * from a Fragment, clicks go to PrivateRoomFragment; built from a Context, a tap opens
 * UserInfoDialog or, inside RoomEntryActivity, the friend picker. setData swaps the list, the
 * viewer and the count together and redraws every row.
 */
package qsbk.app.werewolf.a;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import qsbk.app.werewolf.R;
import qsbk.app.werewolf.b.UserInfoDialog;
import qsbk.app.werewolf.b.PrivateRoomCloseDialog;
import qsbk.app.werewolf.model.Player;
import qsbk.app.werewolf.model.PrivateRoomCloseMessage;
import qsbk.app.werewolf.ui.friend.select.SelectFriendActivity;
import qsbk.app.werewolf.ui.room.PrivateRoomFragment;
import qsbk.app.werewolf.ui.room.RoomEntryActivity;
import qsbk.app.werewolf.utils.ImageLoader;

public class PrivateRoomPlayerAdapter extends RecyclerView.Adapter<PrivateRoomPlayerAdapter.PlayerViewHolder> {

    /**
     * Holds one seat's avatar, badge image (action) and speaking bubble. The bubble's background
     * must be an AnimationDrawable, because onBindViewHolder casts it to one.
     */
    public static class PlayerViewHolder extends RecyclerView.ViewHolder {

        public ImageView bubble;
        public SimpleDraweeView avatar;
        public ImageView action;


        public PlayerViewHolder(View itemView) {
            super(itemView);
            this.avatar = (SimpleDraweeView) itemView.findViewById(R.id.avatar);
            action = (ImageView) itemView.findViewById(R.id.action);

            bubble = (ImageView) itemView.findViewById(R.id.bubble);
        }
    }

    private Fragment mFragment;
    private Context mContext;

    private List<Player> mItems;
    private Player mPlayerMe;
    private int mPlayerCount;

    /**
     * The Context comes from fragment.getContext() through the other constructor, and mFragment is
     * set afterwards. The click handlers cast mFragment to PrivateRoomFragment, so only that
     * fragment type fits here.
     */
    public PrivateRoomPlayerAdapter(Fragment fragment, List<Player> items, Player me, int playerCount) {
        this(fragment.getContext(), items, me, playerCount);
        mFragment = fragment;
    }

    /**
     * Without a fragment mFragment stays null, so the delete badge is never shown, because that
     * branch requires a fragment.
     */
    public PrivateRoomPlayerAdapter(Context context, List<Player> items, Player me, int playerCount) {
        this.mContext = context;
        this.mItems = items;
        this.mPlayerMe = me;
        this.mPlayerCount = playerCount;
    }

    @Override
    public PlayerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(getLayoutId(), parent, false);
        return new PlayerViewHolder(v);
    }

    /**
     * This layout id and the four drawable getters below are protected, so a subclass can restyle
     * the seats while keeping the binding logic.
     */
    protected int getLayoutId() {
        return R.layout.item_private_room;
    }

    @Override
    public void onBindViewHolder(final PlayerViewHolder holder, int position) {
        // Positions past the end of the list leave entity null and draw as empty seats. For
        // example, playerCount 6 with 4 players leaves rows 4 and 5 empty.
        Player entity = null;
        if (position < mItems.size())
            entity = mItems.get(position);

        // Holders are recycled, so listeners, badge and bubble are reset first. Without this, a
        // seat that lost its master or speaking state would keep the old badge, bubble or click
        // target.
        holder.itemView.setOnClickListener(null);
        holder.action.setOnClickListener(null);
        holder.action.setImageResource(0);
        holder.action.setVisibility(View.GONE);
        holder.bubble.setVisibility(View.GONE);
        if (entity != null && entity.getUserId() > 0) {
            //加载用户头像
            if (entity.isPrepared()) {
                ImageLoader.getInstance().loadAvatar(holder.avatar, entity.getUserAvatar(), getPreparedAvatarOverlayDrawable());
            } else {
                ImageLoader.getInstance().loadAvatar(holder.avatar, entity.getUserAvatar(), getNotPreparedAvatarOverlayDrawable());
            }

            // The master's seat gets the master badge with no click. The other seats get a delete
            // badge only when the viewer is the master and a fragment is present.
            if (entity.isMaster()) {
                holder.action.setVisibility(View.VISIBLE);
                holder.action.setImageResource(R.drawable.ic_private_room_master);
            } else if (mPlayerMe != null && mPlayerMe.isMaster() && mFragment != null) {
                holder.action.setVisibility(View.VISIBLE);
                holder.action.setImageResource(R.drawable.ic_private_room_delete);
                final Player target = entity;

                holder.action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // No kick happens here: the message carrying the target player goes to the
                        // fragment's onInfoConfirm, with PrivateRoomCloseDialog as the dialog
                        // class.
                        PrivateRoomCloseMessage closeMessage = new PrivateRoomCloseMessage();
                        closeMessage.player = target;

                        if (mFragment != null)
                            ((PrivateRoomFragment) mFragment).onInfoConfirm(closeMessage, PrivateRoomCloseDialog.class);
                    }
                });
            }


            // The animation is started from a one-shot pre-draw listener that removes itself
            // first. It therefore starts once, when the bubble is about to draw after this bind.
            final AnimationDrawable bubbleAnim = (AnimationDrawable) holder.bubble.getBackground();

            if (entity.voiceSpeaking) {
                holder.bubble.setVisibility(View.VISIBLE);
                holder.bubble.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        holder.bubble.getViewTreeObserver().removeOnPreDrawListener(this);
                        bubbleAnim.start();
                        return true;
                    }
                });
            } else
                holder.bubble.setVisibility(View.GONE);

            final Player target = entity;
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mFragment != null)
                        ((PrivateRoomFragment) mFragment).showUserInfoDialog(target);
                    else {
                        new UserInfoDialog(mContext, target).show();
                    }
                }
            });
        } else if (entity != null && entity.getUserId() == 0) {
            // User id 0 marks an open slot. A tap calls the fragment's invite, or, when the
            // context is a RoomEntryActivity, opens SelectFriendActivity with the arguments shown.
            ImageLoader.getInstance().loadAvatar(holder.avatar, "", ImageLoader.getInstance().getTransparentOverlayDrawable(), getInviteDrawable());

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mFragment != null)
                        ((PrivateRoomFragment) mFragment).invite();
                    else if (mContext instanceof RoomEntryActivity) {
                        SelectFriendActivity.launchForResult(mContext, 10, 1001);
                    }
                }
            });
        } else {
            // No player, or a negative user id, shows the empty drawable. No click listener is
            // set, since the reset above already cleared it.
            ImageLoader.getInstance().loadAvatar(holder.avatar, "", ImageLoader.getInstance().getTransparentOverlayDrawable(), getEmptyDrawable());
        }
    }

    protected int getEmptyDrawable() {
        return R.drawable.ic_private_room_empty;
    }

    protected int getInviteDrawable() {
        return R.drawable.ic_private_room_invite;
    }

    protected Drawable getNotPreparedAvatarOverlayDrawable() {
        return ImageLoader.getInstance().getPrivateRoomNotPreparedAvatarOverlayDrawable();
    }

    protected Drawable getPreparedAvatarOverlayDrawable() {
        return ImageLoader.getInstance().getPrivateRoomPreparedAvatarOverlayDrawable();
    }

    @Override
    public int getItemCount() {
        // The row count is the seat count, not mItems.size(); rows without a player are handled in
        // onBindViewHolder.
        return mPlayerCount;
    }

    /**
     * All three values change together, and notifyDataSetChanged redraws every row, because no
     * per-seat diff is kept.
     */
    public void setData(List<Player> items, Player me, int playerCount) {
        this.mItems = items;
        this.mPlayerMe = me;
        this.mPlayerCount = playerCount;
        notifyDataSetChanged();
    }
}
