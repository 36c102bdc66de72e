/*
 * Shows one game-mode entry card and runs the group-match lobby for it: solo matching, group
 * creation, a seat list of teammates, ready toggles and push-to-talk voice. bindData must run
 * first because getArea and showGroupUI read the bound game item. The group path is createGroup,
 * then showGroupUI (which builds the adapter), then bindGroupInfo, which fills seats and wires the
 * start button and voice chat; the later leave, prepare and speaking updates all change the shared
 * player list and map and then refresh that same adapter. The hosting activity supplies the
 * connection setup, room entry and the voice-in-room flag.
 */
package qsbk.app.werewolf.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youme.voiceengine.api;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.utils.WindowUtils;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.werewolf.R;
import qsbk.app.werewolf.model.BaseMessage;
import qsbk.app.werewolf.model.CreateGroupMatchMessage;
import qsbk.app.werewolf.model.GroupMatchMessage;
import qsbk.app.werewolf.model.HomeGameItem;
import qsbk.app.werewolf.model.Player;
import qsbk.app.werewolf.model.PrivateRoomInfoMessage;
import qsbk.app.werewolf.model.PrivateRoomLeaveMessage;
import qsbk.app.werewolf.model.PrivateRoomPrepareMessage;
import qsbk.app.werewolf.model.PrivateRoomUser;
import qsbk.app.werewolf.ui.room.RoomEntryActivity;
import qsbk.app.werewolf.utils.MatchWebSocket;
import qsbk.app.werewolf.utils.PrePingManager;
import qsbk.app.werewolf.utils.ToastQueue;
import qsbk.app.werewolf.utils.ThemeUtils;

/**
 * 游戏入口
 */
public class RoomEntryView extends FrameLayout {
    private static final String TAG = RoomEntryView.class.getSimpleName();
    private ImageView ivInfo;
    private TextView tvTitle;
    private TextView tvTips;

    private AnimateButton mStartBtn;
    private AnimateButton mJoinBtn;//按住说话按钮
    private RecyclerView mRecyclerView;

    private RoomEntryActivity mParentActivity;

    /**
     * User-id string to Player lookup, holding the same objects as the non-null seats in mPlayers,
     * so flag changes made through it show up in the list the adapter draws.
     */
    private Map<String, Player> mPlayersMap = new HashMap<>();
    /**
     * Seat list whose length equals mPlayerCount after bindGroupInfo; a null entry is an empty
     * seat, and the adapter reads this same list.
     */
    private List<Player> mPlayers = new ArrayList<>();
    private qsbk.app.werewolf.a.GroupMatchPlayerAdapter mAdapter;
    /**
     * The local user's seat, picked by the isYou flag in bindGroupInfo; it decides whether the
     * start button acts as the room-master start or as a ready toggle.
     */
    private Player mPlayerMe;

    private HomeGameItem mGameItem;

    /**
     * Room id from the last group info; joinVoiceChat joins the voice conference only when this is
     * above zero.
     */
    private int mGroupId;
    /**
     * Seat count used to size the list; it starts at 3, showGroupUI sets it from the area, and
     * bindGroupInfo overwrites it with the server's room size.
     */
    private int mPlayerCount = 3;

    private LinearLayout llGameOpen;//等级限制提示图层
    private TextView tvGameOpenTips;//等级限制提示

    public RoomEntryView(Context context) {
        this(context, null);
    }

    public RoomEntryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoomEntryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initView(context);
    }

    private void initView(Context context) {
        // The view must be inflated by a RoomEntryActivity, or this cast throws
        // ClassCastException.
        mParentActivity = (RoomEntryActivity) context;

        setClipChildren(false);
        //LayoutParams
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                WindowUtils.dp2Px(227));

        // The card has a fixed height of 227dp and matches its parent's width; old children are
        // removed before the layout is inflated into this view.
        setLayoutParams(params);
        removeAllViews();

        LayoutInflater.from(context).inflate(R.layout.item_room_entry, this);
        ivInfo = (ImageView) findViewById(R.id.iv_info);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setTypeface(qsbk.app.werewolf.utils.FontUtils.getMFTongXinFont());
        tvTips = (TextView) findViewById(R.id.tv_tips);
        mStartBtn = (AnimateButton) findViewById(R.id.start_btn);
        mStartBtn.setTypeface(qsbk.app.werewolf.utils.FontUtils.getMFTongXinFont());

        mStartBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts a solo match for this card's area; bindGroupInfo later replaces this
                // listener once a group exists.
                mParentActivity.enterRoom(getArea(), 0);
            }
        });
        mJoinBtn = (AnimateButton) findViewById(R.id.join_btn);
        mJoinBtn.setTypeface(qsbk.app.werewolf.utils.FontUtils.getMFTongXinFont());

        mJoinBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                createGroup();
            }
        });

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

        llGameOpen = (LinearLayout) findViewById(R.id.ll_game_open);
        tvGameOpenTips = (TextView) findViewById(R.id.game_open_tips);
    }

    public void bindData(HomeGameItem item) {
        mGameItem = item;

        // The theme is switched to the item's code before resource ids are resolved, so
        // getRealResId returns the drawables for this game type.
        ThemeUtils.setTheme(item.code);

        findViewById(R.id.iv_background).setBackgroundResource(ThemeUtils.getRealResId(R.drawable.room_type_bg_a));
        ((ImageView) findViewById(R.id.room_type_cover)).setImageResource(ThemeUtils.getRealResId(R.drawable.room_type_cover_a));

        if (item != null) {
            tvTitle.setText(item.title);
            tvTips.setText(item.content);

            ivInfo.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    new qsbk.app.werewolf.b.NewbieTutorialDialog(getContext(), mGameItem != null ? mGameItem.help : "https://static.game.example/html/teach.html", true).show();
                }
            });
        }

        //是否显示组队按钮
        if (item != null && item.group == 1) {
            mJoinBtn.setVisibility(VISIBLE);
        } else {
            mJoinBtn.setVisibility(GONE);
        }

        //如果是开放的游戏，等级不够的显示等级限制遮罩层
        if (item.isOpen() && (item.level == 0 || qsbk.app.werewolf.utils.AccountManager.getInstance().getUser().level == 0 || qsbk.app.werewolf.utils.AccountManager.getInstance().getUser().level >= item.level)) {
            // The level overlay is hidden only for an open game where no level is required, the
            // user's level is 0, or the user meets the level. For example, a required level of 5
            // with a user at level 3 shows the overlay, plus the reason text if one is given.
            llGameOpen.setVisibility(GONE);
        } else {
            llGameOpen.setVisibility(VISIBLE);

            if (!TextUtils.isEmpty(item.reason)) {
                tvGameOpenTips.setVisibility(VISIBLE);
                tvGameOpenTips.setText(item.reason);
            } else {
                tvGameOpenTips.setVisibility(GONE);
            }
        }
    }

    /**
     * 创建组队
     */
    public void createGroup() {
        // Runs the runnable only after the activity's connection check finishes. The runnable
        // switches the card into group mode with the seat list hidden, then asks the server to
        // create a group for this area with the measured ping.
        mParentActivity.pingAndStartGroup("正在创建组队...", new Runnable() {
            @Override
            public void run() {
                mParentActivity.onStartGroup(RoomEntryView.this);

                mStartBtn.setText("开始匹配");
                showGroupUI(false);

                MatchWebSocket.getInstance().sendMessage(CreateGroupMatchMessage.create(getArea(), PrePingManager.getInstance().getPingValue()));
            }
        });
    }

    /**
     * 创建/进入组队
     */
    public void showGroupUI(boolean showPlayers) {
        // Picks the seat count from the area. If no area test matches, the previous value is kept,
        // so the count may carry over from an earlier group.
        if (qsbk.app.werewolf.utils.GameUtils.isHappy6Area(mGameItem.code))
            mPlayerCount = 2;
        else if (qsbk.app.werewolf.utils.GameUtils.isHappy9Area(mGameItem.code)) {
            mPlayerCount = 3;
        } else if (qsbk.app.werewolf.utils.GameUtils.isHappyArea(mGameItem.code)) {
            mPlayerCount = 3;
        } else if (qsbk.app.werewolf.utils.GameUtils.isStandardArea(mGameItem.code)) {
            mPlayerCount = 4;
        }

        // A fresh adapter is built on each call, and bindGroupInfo needs it to exist, so this
        // method must run before any group info is bound.
        mAdapter = new qsbk.app.werewolf.a.GroupMatchPlayerAdapter(getContext(), mPlayers, mPlayerMe, mPlayerCount);
        mRecyclerView.setAdapter(mAdapter);

        // Passing false keeps the seats hidden until bindGroupInfo calls showPlayers after real
        // group data arrives.
        mRecyclerView.setVisibility(showPlayers ? VISIBLE : GONE);

        mJoinBtn.setText("按住说话");
        mJoinBtn.setBackgroundResource(R.drawable.bg_btn_blue);

        mParentActivity.bindWebsocket();
    }

    /**
     * 显示玩家列表
     */
    public void showPlayers() {
        mRecyclerView.setVisibility(VISIBLE);
    }

    /**
     * 绑定组队信息
     */
    public void bindGroupInfo(PrivateRoomInfoMessage message) {
        // Rebuilds all seats from the server snapshot. Users past the room size are dropped. An
        // avatar not starting with "http" is placed into the template at "$": with template
        // "p/$.png" and avatar "ab", the avatar becomes "p/ab.png".
        mGroupId = message.roomId;
        mPlayerCount = message.size;
        String avatarTemplate = null;

        if (mPlayers == null) {
            mPlayers = new ArrayList<>();
        } else {
            mPlayers.clear();
        }

        if (mPlayersMap == null) {
            mPlayersMap = new HashMap<>();
        } else {
            mPlayersMap.clear();
        }

        // Every seat is prefilled with null so that set(i, ...) below stays in range for each
        // index below mPlayerCount.
        for (int i = 0; i < mPlayerCount; i++) {
            mPlayers.add(null);
        }

        if (message != null && message.template != null) {
            avatarTemplate = message.template.avatar;
        }

        int count = message.users.size();
        for (int i = 0; i < count; i++) {
            if (i >= mPlayerCount)
                break;

            PrivateRoomUser user = message.users.get(i);
            if (!TextUtils.isEmpty(avatarTemplate)) {
                String url = avatarTemplate;
                if (!user.avatar.startsWith("http")) {
                    url = url.replace("$", user.avatar);
                    user.avatar = url;
                }
            }

            Player player = user.convert();

            mPlayers.set(i, player);

            mPlayersMap.put(String.valueOf(player.getUserId()), player);

            //找到自己
            if (player.isYou)
                mPlayerMe = player;
        }

        // The first free seat gets a blank Player. For example, 2 users in a 4-seat room gives [A,
        // B, blank, null].
        if (count < mPlayerCount) {
            Player empty = new Player();
            mPlayers.set(count, empty);
        }

        mAdapter.setData(mPlayers, mPlayerMe, mPlayerCount);
        showPlayers();

        //设置开始按钮状态
        if (isRoomMaster()) { //房主
            setStartGameBtnEnable();
            mStartBtn.setText("开始匹配");

            mStartBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A selected button means some player is not ready, so the room master's
                    // group-match request is sent only when every seated user is ready.
                    if (!mStartBtn.isSelected()) { //发送组队消息
                        MatchWebSocket.getInstance().sendMessage(GroupMatchMessage.create(getArea()));
                    }
                }
            });
        } else {
            if (mPlayerMe != null && mPlayerMe.isPrepared()) { //已准备
                mStartBtn.setSelected(true);
                mStartBtn.setText("取消准备");
            } else {
                mStartBtn.setSelected(false);
                mStartBtn.setText("准备");
            }

            mStartBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The selected state serves as the ready flag. It is flipped first, and then
                    // the new state is copied to the local player and reported to the server with
                    // the matching message code.
                    mStartBtn.setSelected(!mStartBtn.isSelected());

                    boolean ready = mStartBtn.isSelected();
                    mPlayerMe.prepare = ready;

                    if (ready) {
                        MatchWebSocket.getInstance().sendMessage(BaseMessage.create(1018));
                        mStartBtn.setText("取消准备");
                    } else {
                        MatchWebSocket.getInstance().sendMessage(BaseMessage.create(1019));
                        mStartBtn.setText("准备");
                    }

                    mAdapter.notifyDataSetChanged();

                }
            });
        }

        //加入语音聊天
        joinVoiceChat();
    }

    /**
     * 获取房间类型
     */
    public String getArea() {
        // Reads the game item set by bindData, so bindData has to be called before any path
        // reaches this method.
        return mGameItem.code;
    }

    /**
     * 退出组队
     */
    public void doLeaveGroup(PrivateRoomLeaveMessage message) {
        //移除对应的player
        for (int i = 0, size = mPlayers.size(); i < size; i++) {
            // Clears only the first seat whose user id matches; if no seat matches, the seats stay
            // as they were.
            Player player = mPlayers.get(i);
            if (player == null)
                continue;

            if (player.getUserId() == message.uid) {
                mPlayers.set(i, null);
                break;
            }
        }

        // A single pass that moves each filled seat one step into an empty seat just before it.
        // For example, [A, null, C, null] becomes [A, C, null, null].
        for (int i = 0; i < mPlayerCount; i++) {
            Player player = mPlayers.get(i);

            if (player == null && i + 1 < mPlayerCount) {
                Player next = mPlayers.get(i + 1);

                if (next != null) {
                    mPlayers.set(i, next);
                    mPlayers.set(i + 1, null);
                }
            }
        }

        // The map entry is removed along with the seat, so later prepare or speaking updates for
        // this uid are ignored.
        mPlayersMap.remove(String.valueOf(message.uid));
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 更新准备状态
     */
    public void doUpdatePrepareStatus(PrivateRoomPrepareMessage message) {
        Player player = mPlayersMap.get(String.valueOf(message.uid));
        if (player != null) {
            player.prepare = message.prepare == 1;
        }

        mAdapter.notifyDataSetChanged();

        // Every prepare change recalculates the room master's button, so it becomes usable once
        // the last seated user is ready.
        setStartGameBtnEnable();
    }

    /**
     * 设置开始按钮是否可编辑
     */
    private void setStartGameBtnEnable() {
        //是否可编辑
        if (isRoomMaster()) {
            boolean someoneUnready = false;

            //所有玩家是否都已准备
            for (int i = 0; i < mPlayers.size(); i++) {
                Player player = mPlayers.get(i);

                // Seats that are null or have a user id of zero or below are skipped, so only real
                // users can block the start.
                if (player != null && player.getUserId() > 0 && !player.isPrepared()) {
                    someoneUnready = true;
                    break;
                }
            }

            mStartBtn.setSelected(someoneUnready);
        }
    }

    /**
     * 是否是房主
     */
    private boolean isRoomMaster() {
        return mPlayerMe != null && mPlayerMe.isMaster();
    }

    /**
     * 加入语音聊天
     */
    private void joinVoiceChat() {
        // Push-to-talk: pressing unmutes the mic and marks the local player as speaking. Releasing
        // or cancelling disables the button, mutes again after 500 ms and then re-enables it, so a
        // new press cannot start within that delay.
        mJoinBtn.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                LogUtils.d(TAG, "onTouch " + event.getAction());

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mJoinBtn.tryDown();

                    if (mParentActivity.mVoiceInRoom) {
                        //open mic
                        api.setMicrophoneMute(false);

                        if (mPlayerMe != null) {
                            showPlayerVoiceSpeaking(mPlayerMe.getUserId() + "", true);
                        }
                    } else {
                        // If the activity says voice is not yet in the room, this re-registers the
                        // listener and tries the conference join again.
                        ToastQueue.show("语音引擎初始化失败，请稍候重试...");

                        //重试
                        joinVoiceChat();
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    mJoinBtn.setEnabled(false);

                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //close mic
                            api.setMicrophoneMute(true);

                            mJoinBtn.setEnabled(true);
                        }
                    }, 500);

                    if (mPlayerMe != null) {
                        showPlayerVoiceSpeaking(mPlayerMe.getUserId() + "", false);
                    }

                    mJoinBtn.tryUp();
                }
                return true;
            }
        });

        // The mic starts muted, and the join happens only when the activity is still alive, the
        // local seat is known and a group id has been received; the user id and group id are
        // passed as strings.
        if (mParentActivity != null && !mParentActivity.isFinishing()) {
            api.setMicrophoneMute(true);
            if (mPlayerMe != null) {
                if (mGroupId > 0) {
                    api.joinConference2(String.valueOf(mPlayerMe.getUserId()), String.valueOf(mGroupId), true, true, true, true);
                }
            }
        }
    }

    /**
     * 显示语音聊天动画
     */
    public void showPlayerVoiceSpeaking(String uid, boolean speaking) {
        // The uid must already be a key in the player map. Otherwise nothing changes and the list
        // is not refreshed.
        if (mPlayersMap == null)
            return;

        if (mPlayersMap.containsKey(uid)) {
            if (!TextUtils.isEmpty(uid)) {
                Player player = mPlayersMap.get(uid);

                if (player != null) {
                    player.voiceSpeaking = speaking;
                }

                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 显示语音动画
     */
    public void showPlayerVoiceSpeaking(String[] uids) {
        if (mPlayersMap == null)
            return;

        // The uid array is sorted in place so that binarySearch can be used. Only players already
        // marked as speaking are checked, and the flag is cleared for any missing from the array;
        // this method never sets a player to speaking.
        Arrays.sort(uids);

        for (String uid : mPlayersMap.keySet()) {
            Player player = mPlayersMap.get(uid);
            if (player != null && player.voiceSpeaking) {
                player.voiceSpeaking = Arrays.binarySearch(uids, uid) >= 0;
            }
        }

        mAdapter.notifyDataSetChanged();
    }

    public void release() {
        // Drops all seat state and sets the list to null; bindGroupInfo creates a new list if it
        // is called again after this.
        mPlayersMap.clear();
        mPlayerMe = null;
        mPlayers.clear();
        mPlayers = null;
    }
}
