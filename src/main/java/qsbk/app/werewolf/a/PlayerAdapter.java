/*
 * Binds one side's player seats in a room screen to RecyclerView rows, drawing each seat's avatar,
 * role badge, dead or offline mark, sheriff badge, speaking bubble, vote tally, action label and
 * wolf markers from the Player list and a shared vote map. Callers switch the adapter between
 * modes: setSpeaking marks a speaker, setVote turns on an action type that changes labels and
 * click handling, and clear resets both. setVote does not refresh the rows, so callers must redraw
 * after it. A row tap turns the active vote type into a VoteMsg for the fragment, then forwards
 * the seat to the fragment's avatar handler. The last guard and last vote numbers are static, so
 * every instance shares them, and each new adapter zeroes them.
 */
package qsbk.app.werewolf.a;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;
import java.util.Map;

import qsbk.app.werewolf.R;
import qsbk.app.werewolf.model.Player;
import qsbk.app.werewolf.model.VoteMsg;
import qsbk.app.werewolf.ui.room.RoomFragment;
import qsbk.app.werewolf.utils.GameUtils;
import qsbk.app.werewolf.utils.FontUtils;
import qsbk.app.werewolf.utils.ImageLoader;
import qsbk.app.werewolf.utils.ToastQueue;
import qsbk.app.werewolf.utils.ThemeUtils;

/**
 * Subclasses supply getSeat and may override getLayoutId; returning item_left_players from it
 * switches role icons and wolf-marker order to the left-side form.
 */
public abstract class PlayerAdapter extends RecyclerView.Adapter<PlayerAdapter.PlayerHolder> {
    protected final RoomFragment mFragment;
    private List<Player> mItems;
    private int mVoteType;
    /**
     * Shared with the caller and cleared in place by setSpeaking and clear. A player's own entry,
     * if above zero, is shown as a count; showWolfskin counts entries whose value equals that
     * player's number.
     */
    private final Map<Integer, Integer> mVoteMap;
    /**
     * mLastVoteNumber holds the number carried by the last sent vote; tapping that same player
     * again sends 0 instead. mLastGuardNumber blocks guarding one player twice in a row.
     */
    private static int mLastGuardNumber, mLastVoteNumber;
    /**
     * -1 means no selection or no speaker, since seat numbers start above zero.
     */
    private int mSelectItem = -1;
    private int mSpeakingNumber = -1;
    private boolean mHideRole;
    private boolean mHideOffline;

    public PlayerAdapter(RoomFragment fragment, List<Player> items, Map<Integer, Integer> voteMap) {
        mFragment = fragment;
        mItems = items;
        mVoteMap = voteMap;
        mLastGuardNumber = 0;
        mLastVoteNumber = 0;
    }

    @Override
    public PlayerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mFragment.getContext()).inflate(getLayoutId(), parent, false);
        return new PlayerHolder(view);
    }

    protected int getLayoutId() {
        return R.layout.item_players;
    }

    /**
     * Each branch resets every view it uses, because a recycled row still shows the previous
     * player's state.
     */
    @Override
    public void onBindViewHolder(PlayerHolder holder, int position) {
        final Player player = mItems.get(position);
        // The seat comes from the subclass mapping, not from player.number; the speaker check
        // below compares this seat.
        final int seat = getSeat(position);

        holder.tvNumber.setText(String.valueOf(seat));
        // Clears the old role image before any early branch so a recycled row never shows a stale
        // badge.
        holder.role.setImageResource(0);
        if (player != null) {
            holder.tvNumber.setSelected(player.isYou);
            holder.tvNumber.setEnabled(true);
            final Player playerMe = mFragment.mPlayerMe;
            if (player.number > 0) {// number>0,表示已经进入房间
                holder.role.setImageResource(ThemeUtils.getRoleResId(player.role, isLeftPlayers()));
                // Role visibility: forced on by noNeedHideRole, otherwise shown unless roles are
                // hidden or the local player is the current speaker.
                if (player.noNeedHideRole) {
                    holder.role.setVisibility(View.VISIBLE);
                } else if (!mHideRole && !mFragment.isMe(mSpeakingNumber)) {
                    holder.role.setVisibility(View.VISIBLE);
                } else {
                    holder.role.setVisibility(View.GONE);
                }
                String avatarUrl = mFragment.getAvatar(player.number);
                // Counts as the local player if seat numbers match or both have the same positive
                // user id; a user id of 0 never matches.
                if (playerMe != null && (playerMe.number == player.number || (playerMe.getUserId() > 0 && playerMe.getUserId() == player.getUserId()))) {
                    loadAvatar(holder.avatar, avatarUrl, ImageLoader.getInstance().getDialogMyAvatarOverlayDrawable());
                } else {
                    if (player.isDead()) {
                        loadAvatar(holder.avatar, avatarUrl, ImageLoader.getInstance().getDialogDeadAvatarOverlayDrawable());
                    } else {
                        loadAvatar(holder.avatar, avatarUrl, ImageLoader.getInstance().getDialogAvatarOverlayDrawable());
                    }
                }

                holder.avatar.setColorFilter(0); // 避免复用view需要去掉ColorFilter
                holder.role.setColorFilter(0);
                holder.sheriff.setColorFilter(0);
                // Dead players get a zero-saturation filter on avatar, role and sheriff, and their
                // number is disabled; the dead mark takes priority over the offline mark.
                if (player.isDead()) {
                    ColorMatrix matrix = new ColorMatrix();
                    matrix.setSaturation(0);
                    ColorMatrixColorFilter grayFilter = new ColorMatrixColorFilter(matrix);
                    holder.avatar.setColorFilter(grayFilter);
                    holder.role.setColorFilter(grayFilter);
                    holder.sheriff.setColorFilter(grayFilter);

                    holder.dead.setVisibility(View.VISIBLE);
                    holder.offline.setVisibility(View.GONE);
                    holder.tvNumber.setSelected(false);
                    holder.tvNumber.setEnabled(false);
                } else if (mHideOffline || !player.isOffline()) {
                    holder.offline.setVisibility(View.GONE);
                    holder.dead.setVisibility(View.GONE);
                } else {
                    holder.dead.setVisibility(View.GONE);
                    holder.offline.setVisibility(View.VISIBLE);
                }

                // A sheriff shows the badge unselected; a sheriff candidate shows it selected;
                // anyone else hides it.
                holder.sheriff.setVisibility(View.VISIBLE);
                if (player.isSheriff()) {
                    holder.sheriff.setSelected(false);
                } else if (player.isRunForSheriff()) {
                    holder.sheriff.setSelected(true);
                } else {
                    holder.sheriff.setVisibility(View.GONE);
                }
            } else {
                // Players with no number yet get an empty avatar and no badges.
                ImageLoader.getInstance().loadAvatar(holder.avatar, "");
                holder.offline.setVisibility(View.GONE);
                holder.dead.setVisibility(View.GONE);
                holder.role.setVisibility(View.GONE);
                holder.sheriff.setVisibility(View.GONE);
            }

            // A row counts as speaking either as the chosen speaker seat or from the player's live
            // voice flag.
            boolean speaking = seat == mSpeakingNumber || player.voiceSpeaking;
            holder.speaking.setVisibility(View.GONE);
            holder.bubble.setVisibility(View.GONE);
            holder.text.setVisibility(View.GONE);

            // The bubble background must be an AnimationDrawable or this cast throws; stopping it
            // first keeps a recycled row from animating when it should not.
            AnimationDrawable animationDrawable = (AnimationDrawable) holder.bubble.getBackground();
            animationDrawable.stop();
            if (speaking) {
                holder.speaking.setVisibility(View.VISIBLE);
                holder.bubble.setVisibility(View.VISIBLE);
                animationDrawable.start();
            } else if (isVoted(player.number) && mVoteMap.get(player.number) > 0) {
                holder.text.setVisibility(View.VISIBLE);
                holder.text.setText("杀" + String.valueOf(mVoteMap.get(player.number)));
            } else if (!mHideRole && !speaking && !TextUtils.isEmpty(player.role) && mFragment.getNight() == 1 && mHideOffline) {  // 显示身份
                String displayRole = GameUtils.getRoleName(player.role);
                holder.text.setText(displayRole);
                holder.text.setVisibility(TextUtils.isEmpty(displayRole) ? View.GONE : View.VISIBLE);
            }

            holder.action.setText("");
            // The label switch depends on whether the local player is alive: dead or missing
            // players only get labels for types 62, 22 and 90.
            final boolean meAlive = mFragment != null && mFragment.mPlayerMe != null && !mFragment.mPlayerMe.isDead();
            // Dead targets never get an action label.
            if (mVoteType > 0 && !player.isDead()) {
                if (!meAlive) {//跟我无关
                    switch (mVoteType) {
                        case 62:
                            holder.action.setText("移交");
                            break;
                        case 22:
                        case 90:
                            holder.action.setText("枪杀");
                            break;
                    }
                } else {
                    switch (mVoteType) {
                        case 25: // 投票演讲
                            // Mirrors the click handler: no label if the local player may not
                            // vote, or during a tie vote when this target has its vote flag set.
                            if ((playerMe != null && !playerMe.vote) || (mFragment.mDayDrawVote && player.vote)) break;
                            holder.action.setText("投票");
                            break;
                        case 57:
                            // Only a local player who may vote for sheriff sees labels, and only
                            // on candidates.
                            if ((playerMe != null && !playerMe.isRunForSheriffVote()) || !player.isRunForSheriff()) break;
                            holder.action.setText("投票");
                            break;
                        case 84:
                            if (playerMe != null && playerMe.number != player.number) holder.action.setText("送礼");
                            break;
                        case 53:
                            // The player guarded last time gets no guard label.
                            if (mLastGuardNumber != player.number) holder.action.setText("守护");
                            break;
                        case 20:
                        case 81:// 投票杀人
                            holder.action.setText("猎杀");
                            break;
                        case 21:
                        case 88:
                            if (playerMe != null && playerMe.number != player.number) holder.action.setText("查验");
                            break;
                        case 18:
                        case 89:
                            if (playerMe != null && playerMe.number != player.number) holder.action.setText("毒杀");
                            break;
                    }
                }
            }
            // Visibility is decided before the cancel text below is set, so cancel only shows on a
            // row that already had an action label.
            holder.action.setVisibility(holder.action.getText().length() > 0 ? View.VISIBLE : View.GONE);
            // The player last voted for shows a cancel label and checkbox; tapping it again sends
            // a vote for 0.
            if (player.number > 0 && mLastVoteNumber == player.number) {
                holder.action.setText("取消");
                holder.action.setBackgroundResource(R.drawable.room_player_cancel);
                holder.checkbox.setVisibility(View.VISIBLE);
            } else {
                holder.action.setBackgroundResource(R.drawable.room_player_action);
                holder.checkbox.setVisibility(View.GONE);
            }

            showWolfskin(holder.wolfskin, player.number);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // player is final and non-null in this branch, so this check only guards
                    // against the fragment.
                    if (player == null || mFragment == null) return;
                    final Player playerMe = mFragment.mPlayerMe;
                    VoteMsg voteMsg = null;
                    // Vote types 22, 90 and 62 send a message even if the local player is dead;
                    // type 61 and a dead local player fall through with no message to the avatar
                    // handler.
                    if (playerMe != null && mVoteType > 0 && !player.isDead()) {
                        if (mVoteType == 22 || mVoteType == 90) {
                            voteMsg = VoteMsg.createHunterKillMessage(player.number);
                        } else if (mVoteType == 62) {
                            voteMsg = VoteMsg.createSheriffHandleBadgeVoteToMessage(player.number);
                        } else if (mVoteType != 61 && !playerMe.isDead()) {
                            switch (mVoteType) {
                                case 25: // 投票演讲
                                    if (playerMe.vote) {
                                        if (mFragment.mDayDrawVote && player.vote) {
                                            ToastQueue.show("只能对平票玩家投票");
                                            break;
                                        }
                                        // Tapping the current choice again sends 0. For example,
                                        // with mLastVoteNumber at 5, tapping player 5 sends 0 and
                                        // tapping player 7 sends 7.
                                        int toNumber = mLastVoteNumber != player.number ? player.number : 0;
                                        voteMsg = VoteMsg.createVoteKillMessage(toNumber);
                                    } else {
                                        ToastQueue.show("平票玩家不能投票");
                                    }
                                    break;
                                case 20:
                                case 81:// 投票杀人
                                    int toNumber = mLastVoteNumber != player.number ? player.number : 0;
                                    voteMsg = VoteMsg.createWolfKillMessage(toNumber);
                                    break;
                                case 21:
                                case 88:
                                    if (playerMe.number != player.number) {
                                        voteMsg = VoteMsg.createSeerCheckMessage(player.number);
                                    } else {
                                        ToastQueue.show("不能查验自己哦~");
                                    }
                                    break;
                                case 18:
                                case 89:
                                    if (playerMe.number != player.number) {
                                        voteMsg = VoteMsg.createDoctorKillMessage(player.number);
                                    } else {
                                        ToastQueue.show("不能毒杀自己哦~");
                                    }
                                    break;
                                case 53:
                                    if (mLastGuardNumber != player.number) {
                                        // Unlike the other cases, the toggle is stored before the
                                        // message is built; the guard message gets the toggled
                                        // value, so a second tap on the same player sends 0.
                                        mLastVoteNumber = mLastVoteNumber != player.number ? player.number : 0;
                                        voteMsg = VoteMsg.createGuardProtectMessage(mLastVoteNumber);
                                    } else {
                                        ToastQueue.show("不能连续两晚守护同一人");
                                    }
                                    break;
                                case 57: {
                                    // Candidates and voters who withdrew get a toast; a valid
                                    // voter tapping a non-candidate sends nothing and returns on
                                    // the null check below.
                                    if (playerMe.isRunForSheriff()) {
                                        ToastQueue.show("你已参选，不能投票");
                                    } else if (!playerMe.isRunForSheriffVote()) {
                                        ToastQueue.show("你已退水，不能投票");
                                    } else if (playerMe.isRunForSheriffVote()) {
                                        if (player.isRunForSheriff()) {
                                            int targetNumber = mLastVoteNumber != player.number ? player.number : 0;
                                            voteMsg = VoteMsg.createRunForSheriffVoteToMessage(targetNumber);
                                        }
                                    }
                                }
                                break;
                                case 84: {
                                    // A gift must first be chosen in the fragment's status
                                    // adapter; the gift's image URL goes into the message.
                                    String imgUrl = mFragment.mStatusAdapter.getSelectedGift();
                                    if (TextUtils.isEmpty(imgUrl)) {
                                        ToastQueue.show("请先选择要赠送的礼物");
                                    } else {
                                        voteMsg = VoteMsg.createBlackMarketeerVoteToMessage(player.number, imgUrl);
                                    }
                                }
                                break;
                            }

                            // a living player's rejected action skips the avatar click as well
                            if (voteMsg == null) return;
                        }

                        if (voteMsg != null) {
                            // Stores the number from the message, so after a cancel the stored
                            // value is whatever the message holds for 0.
                            mLastVoteNumber = voteMsg.number;
                            mFragment.doRoleAction(voteMsg);
                        }
                    }

                    // During an action, taps on dead players do nothing; in every other case the
                    // seat and vote type go to the fragment's avatar handler.
                    if (mVoteType > 0 && player.isDead()) return;
                    mFragment.doAvatarClicked(seat, mVoteType);
                }
            });
        } else {
            // A null list entry is an empty seat: everything is hidden and no click listener is
            // set, so a recycled row may keep its old listener.
            loadAvatar(holder.avatar, "", ImageLoader.getInstance().getDialogAvatarOverlayDrawable());
            holder.offline.setVisibility(View.GONE);
            holder.dead.setVisibility(View.GONE);
            holder.role.setVisibility(View.GONE);
            holder.sheriff.setVisibility(View.GONE);

            holder.bubble.setVisibility(View.GONE);
            holder.speaking.setVisibility(View.GONE);
            holder.action.setVisibility(View.GONE);
            holder.wolfskin.setVisibility(View.GONE);
            holder.text.setVisibility(View.GONE);
            holder.checkbox.setVisibility(View.GONE);
        }
    }

    /**
     * Every avatar load shares the same transparent second overlay and trailing arguments; only
     * the URL and the first overlay change per state.
     */
    protected void loadAvatar(SimpleDraweeView avatarView, String url, Drawable overlayDrawable) {
        ImageLoader.getInstance().loadAvatar(avatarView,
                url,
                overlayDrawable,
                ImageLoader.getInstance().getTransparentOverlayDrawable(),
                true, 0);
    }

    public static class PlayerHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView avatar;
        public TextView text, tvNumber;
        public ImageView dead, offline, role, sheriff;
        public View speaking, bubble, checkbox;
        public TextView action;
        public LinearLayout wolfskin;

        /**
         * Binds every child view once per row; the action and text labels get the custom font here
         * instead of on each bind.
         */
        public PlayerHolder(View itemView) {
            super(itemView);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.avatar);
            text = (TextView) itemView.findViewById(R.id.text);
            text.setTypeface(FontUtils.getMFTongXinFont());
            tvNumber = (TextView) itemView.findViewById(R.id.tv_number);
            speaking = itemView.findViewById(R.id.iv_speaking);
            offline = (ImageView) itemView.findViewById(R.id.iv_offline);
            dead = (ImageView) itemView.findViewById(R.id.iv_dead);
            role = (ImageView) itemView.findViewById(R.id.iv_role);
            checkbox = itemView.findViewById(R.id.checkbox);
            bubble = itemView.findViewById(R.id.bubble);
            sheriff = (ImageView) itemView.findViewById(R.id.iv_sheriff);
            action = (TextView) itemView.findViewById(R.id.tv_action);
            action.setTypeface(FontUtils.getMFTongXinFont());
            wolfskin = (LinearLayout) itemView.findViewById(R.id.ll_wolfskin);
        }
    }

    // 显示狼人皮肤 默认不显示
    public void showWolfskin(LinearLayout linearWolfskin, int voteNumber) {
        // 狼人数量 = 被玩家选中的狼
        int wolfSize = 0;
        if (!mVoteMap.isEmpty()){
            for (int vote : mVoteMap.values()) {
                if (vote != 0 && vote == voteNumber) wolfSize++;
            }
        }
        // 展示皮肤
        if (wolfSize > 0) {
            linearWolfskin.setVisibility(View.VISIBLE);

            int index = 0;
            if (isLeftPlayers()) {
                for (int i = 0; i < linearWolfskin.getChildCount(); i++) {
                    LinearLayout linearWolf = (LinearLayout) linearWolfskin.getChildAt(i);
                    for (int j = 0; j < linearWolf.getChildCount(); j++) {
                        // Marker index below the count is visible, the one equal to the count is
                        // gone, later ones are invisible. With a count of 2: markers 0 and 1 show,
                        // 2 is gone, 3 onward hold their space.
                        linearWolf.getChildAt(j).setVisibility(index < wolfSize ? View.VISIBLE : ((index - 1 >= 0) && (index - 1 < wolfSize)) ? View.GONE : View.INVISIBLE);
                        index++;
                    }
                }
            } else {
                // The right side walks the inner rows from last to first so markers fill from the
                // opposite end; each child must be a LinearLayout.
                for (int i = linearWolfskin.getChildCount() - 1; i >= 0; i--) {
                    LinearLayout linearWolf = (LinearLayout) linearWolfskin.getChildAt(i);
                    for (int j = 0; j < linearWolf.getChildCount(); j++) {
                        linearWolf.getChildAt(j).setVisibility(index < wolfSize ? View.VISIBLE : ((index - 1 >= 0) && (index - 1 < wolfSize)) ? View.GONE : View.INVISIBLE);
                        index++;
                    }
                }
            }
        }else{
            linearWolfskin.setVisibility(View.GONE);
        }
    }

    private boolean isVoted(int number) {
        // Only checks the key exists; the caller still unboxes the value.
        return mVoteMap != null && mVoteMap.containsKey(number);
    }

    public abstract int getSeat(int position);

    public int getSelectItem() {
        return mSelectItem;
    }

    public void setSelectItem(int selectItem) {
        // Selecting an item drops any speaker mark.
        this.mSpeakingNumber = -1;
        this.mSelectItem = selectItem;
    }

    public void setLastGuardNumber(int guardNumber) {
        // Also zeroes the last vote so a new guard round starts with no cancel row.
        mLastGuardNumber = guardNumber;
        mLastVoteNumber = 0;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Entering a speaking phase ends any vote: type, last vote and shared map are all reset before
     * the redraw.
     */
    public void setSpeaking(int speakingNumber) {
        mVoteType = 0;
        mLastVoteNumber = 0;
        mVoteMap.clear();
        this.mSpeakingNumber = speakingNumber;
        notifyDataSetChanged();
    }

    public int getSpeakingNumber() {
        return mSpeakingNumber;
    }

    /**
     * Starts a new action round with no speaker and no prior choice; no redraw is triggered here.
     */
    public void setVote(int voteType) {
        this.mVoteType = voteType;
        mSpeakingNumber = -1;
        mLastVoteNumber = 0;
    }

    protected boolean isLeftPlayers() {
        return getLayoutId() == R.layout.item_left_players;
    }

    public void clear() {
        mVoteType = 0;
        mSelectItem = -1;
        mSpeakingNumber = -1;
        mLastVoteNumber = 0;
        mVoteMap.clear();
        notifyDataSetChanged();
    }

    public int getVoteType() {
        return mVoteType;
    }

    public void setHideRole(boolean hideRole) {
        mHideRole = hideRole;
    }

    public void setHideOffline(boolean hideOffline) {
        // Offline marks are never hidden under the ranking theme.
        mHideOffline = hideOffline && !ThemeUtils.isRankingTheme();
    }
}
