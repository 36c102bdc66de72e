/*
 * Runs the lobby of a private room. It shows a seat grid and a game-version pager, reacts to room
 * websocket messages, and hands off to the game screen. initData builds the adapter and pager and
 * registers the voice callback. The server's room-info message then fills mPlayers and
 * mPlayersMap, syncs the selected version and joins voice chat. Later enter, leave, prepare and
 * version messages patch the same list and map in place, and each patch is followed by an adapter
 * refresh. Only the room master may swipe versions or start the game; other players toggle a ready
 * flag. An image-recovery message leaves voice chat, backs up room state and switches the activity
 * to the game fragment.
 */
package qsbk.app.werewolf.ui.room;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.youme.voiceengine.YouMeCallBackInterface;
import com.youme.voiceengine.api;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import qsbk.app.core.model.Share;
import qsbk.app.core.utils.NetworkUtils;
import qsbk.app.werewolf.AppController;
import qsbk.app.werewolf.R;
import qsbk.app.werewolf.a.OnItemClickListener;
import qsbk.app.werewolf.a.PrivateRoomPlayerAdapter;
import qsbk.app.werewolf.a.GameVersionAdapter;
import qsbk.app.werewolf.b.UserInfoDialog;
import qsbk.app.werewolf.b.NewbieTutorialDialog;
import qsbk.app.werewolf.model.BaseMessage;
import qsbk.app.werewolf.model.CommentMsg;
import qsbk.app.werewolf.model.CountDownMessage;
import qsbk.app.werewolf.model.ImageRecoveryMessage;
import qsbk.app.werewolf.model.Player;
import qsbk.app.werewolf.model.PrivateRoomCloseMessage;
import qsbk.app.werewolf.model.PrivateRoomEnterMessage;
import qsbk.app.werewolf.model.PrivateRoomInfoMessage;
import qsbk.app.werewolf.model.PrivateRoomLeaveMessage;
import qsbk.app.werewolf.model.PrivateRoomPrepareMessage;
import qsbk.app.werewolf.model.PrivateRoomUser;
import qsbk.app.werewolf.model.PrivateRoomVersionMessage;
import qsbk.app.werewolf.model.Template;
import qsbk.app.werewolf.model.VoteMsg;
import qsbk.app.werewolf.model.GameVersion;
import qsbk.app.werewolf.ui.friend.select.SelectFriendActivity;
import qsbk.app.werewolf.ui.share.ShareActivity;
import qsbk.app.werewolf.utils.AccountManager;
import qsbk.app.werewolf.utils.FontUtils;
import qsbk.app.werewolf.utils.GameConfig;
import qsbk.app.werewolf.utils.GameRecoveryUtils;
import qsbk.app.werewolf.utils.ImageLoader;
import qsbk.app.werewolf.utils.ToastQueue;
import qsbk.app.werewolf.utils.WerewolfUtils;
import qsbk.app.werewolf.utils.UrlConfig;
import qsbk.app.werewolf.utils.WerewolfWebSocket;
import qsbk.app.werewolf.utils.ScalePageTransformer;
import qsbk.app.werewolf.widget.AnimateButton;

public class PrivateRoomFragment extends BaseRoomFragment implements View.OnClickListener {
    /**
     * Grid adapter over mPlayers. doRoomInfo reseats it through setData; every other change edits
     * the list in place and then calls notifyDataSetChanged.
     */
    private PrivateRoomPlayerAdapter mAdapter;
    private ImageView ivAvatar;
    private ImageView ivClose;
    /**
     * Version currently shown in the pager. It is set at init to the middle item, on each settled
     * swipe, and by server version messages. The prepare button, the description click and the
     * start gate all read it.
     */
    private GameVersion mGameVersion;
    /**
     * A copy of the configured supported versions, so that doRoomInfo can remove entries with its
     * iterator without changing GameConfig's own list.
     */
    private List<GameVersion> mItems;
    private ViewPager mViewPager;
    private RecyclerView mRecyclerView;
    private AnimateButton mVoiceButton;
    private Button mShareButton;
    private Button mPrepareButton;
    private TextView tvCountDown;
    private TextView tvDesc;
    /**
     * Seat count taken from the room-info message. mPlayers is padded with nulls up to this
     * length. It stays 0 until that message arrives.
     */
    private int mPlayerCount;
    private PrivateRoomUser mRoomCreator;
    /**
     * Seat list in display order. null means an empty seat. A bare new Player() marks the first
     * free seat, and doEnter recognises that seat by a user id of 0.
     */
    private ArrayList<Player> mPlayers = new ArrayList<>();
    /**
     * The same Player objects as mPlayers, keyed by the decimal user id string. Prepare and voice
     * events can therefore update a player without scanning seats, and the grid shows the change
     * after a refresh.
     */
    private Map<String, Player> mPlayersMap = new HashMap<>();
    private TextView tvRoom;
    private View mPagerContainer;
    private TextView tvVersion;
    /**
     * Comes from the fragment arguments. It is used for the personal-room socket connection and is
     * substituted into the share link and caption.
     */
    private int mRoomId;
    /**
     * Overwritten by the "area" argument when present. enterRoom passes it to
     * GameRecoveryUtils.backup.
     */
    private String mArea = "N";
    public static final int REQUEST_CODE_INVITE = 1001;
    /**
     * Set by the voice callback's call events. The push-to-talk handler unmutes only while this is
     * true.
     */
    private boolean mVoiceInRoom;
    private TextView tvTitle;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_private_room;
    }

    @Override
    protected void initView() {
        super.initView();
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setTypeface(FontUtils.getMFTongXinFont());
        ivClose = (ImageView) findViewById(R.id.iv_close);
        ivClose.setOnClickListener(this);
        ivAvatar = (ImageView) findViewById(R.id.iv_avatar);
        ivAvatar.setOnClickListener(this);
        tvRoom = (TextView) findViewById(R.id.tv_room);
        mViewPager = (ViewPager) findViewById(R.id.pager);
        tvVersion = (TextView) findViewById(R.id.tv_version);
        tvDesc = (TextView) findViewById(R.id.tv_desc);
        tvDesc.setOnClickListener(this);
        mRecyclerView = (RecyclerView) findViewById(R.id.match_players);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 5));
        mVoiceButton = (AnimateButton) findViewById(R.id.voice_btn);
        mVoiceButton.setTypeface(FontUtils.getMFTongXinFont());
        mPrepareButton = (Button) findViewById(R.id.prepare_btn);
        mPrepareButton.setTypeface(FontUtils.getMFTongXinFont());
        mPrepareButton.setOnClickListener(this);
        mShareButton = (Button) findViewById(R.id.share_btn);
        mShareButton.setTypeface(FontUtils.getMFTongXinFont());
        mShareButton.setOnClickListener(this);

        tvCountDown = (TextView) findViewById(R.id.tv_count_down);
        tvCountDown.setTypeface(FontUtils.getMFTongXinFont());
    }

    @Override
    protected void initData() {
        super.initData();
        Bundle args = getArguments();
        if (args != null) {
            mRoomId = args.getInt("roomId", 0);
            mArea = args.getString("area", mArea);
        }
        // mPlayerCount is still 0 here and mPlayerMe may be null. doRoomInfo later replaces both
        // through setData.
        mAdapter = new PrivateRoomPlayerAdapter(this, mPlayers, mPlayerMe, mPlayerCount);
        mRecyclerView.setAdapter(mAdapter);

        mItems = new ArrayList<>(GameConfig.getInstance().getSupportedVersions());

        int count = 0;
        if (mItems != null) {
            count = mItems.size();
        }
        // The container forwards touches to the pager only for the room master. For everyone else
        // it returns true, so the event is consumed and never reaches the pager.
        mPagerContainer = findViewById(R.id.pager_container);
        mPagerContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return isRoomMaster() ? mViewPager.dispatchTouchEvent(event) : true;
            }
        });

        // Returning true for non-masters consumes drags aimed at the pager itself. Masters get
        // false, so ViewPager handles the drag as usual.
        mViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return !isRoomMaster();
            }
        });
        GameVersionAdapter adapter = new GameVersionAdapter(getContext(), mItems, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

            }
        });
        mViewPager.setAdapter(adapter);
        // The off-screen limit equals the item count, so every version page stays alive for the
        // scale transformer.
        mViewPager.setOffscreenPageLimit(count);
        mViewPager.setPageMargin(0);
        mViewPager.setPageTransformer(true, new ScalePageTransformer());
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // The version is read only when scrolling settles, not in onPageSelected. This
                // means one settled swipe produces one selection.
                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE:
                        mGameVersion = mItems.get(mViewPager.getCurrentItem());
                        doVersionSelected();

                        // Only the master broadcasts the choice, and an unknown version is never
                        // sent.
                        if (!mGameVersion.isUnkownVersion() && isRoomMaster()) {
                            WerewolfWebSocket.getInstance().sendMessage(new PrivateRoomVersionMessage(mGameVersion.id));
                        }
                        // The start gate depends on the version's required player count, so it is
                        // recomputed after every change of version.
                        setStartGameBtnEnable();


                        break;
                }
            }
        });

        // The pager starts on the middle item; with 5 versions that is 5 / 2 = index 2. The
        // room-info message later moves it to the server's version.
        int position = count / 2;
        mViewPager.setCurrentItem(position);

        mGameVersion = mItems.get(position);
        doVersionSelected();

        // The voice callback is registered here. joinVoiceChat runs only later, from doRoomInfo.
        setVoiceChatListener();
    }

    /**
     * Returns false until mPlayerMe is known, which happens through room-info or enter messages.
     */
    public boolean isRoomMaster() {
        return mPlayerMe != null && mPlayerMe.isMaster();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                showCloseDialog();
                break;
            case R.id.iv_avatar:
                if (mRoomCreator != null) {
                    showUserInfoDialog(mRoomCreator.convert());
                }
                break;
            case R.id.tv_desc:
                new NewbieTutorialDialog(getActivity(), mGameVersion.url).show();
                break;
            // With an open socket, the master requests a game start and any other player toggles
            // ready. Without a socket, the tap triggers a reconnect attempt.
            case R.id.prepare_btn:
                if (WerewolfWebSocket.getInstance().isConnected()) {
                    if (isRoomMaster()) {
                        // An unknown version gets a toast asking the master to reselect. Otherwise
                        // the start request is sent, and the start itself arrives later as a
                        // countdown and then an image-recovery message.
                        if (mGameVersion.isUnkownVersion()) {
                            ToastQueue.show("请重新选择游戏版子");
                        } else {
                            WerewolfWebSocket.getInstance().sendMessage(VoteMsg.createPrivateRoomStartGameMessage());
                        }
                    } else if (mPlayerMe != null) {
                        // The selected state is flipped before sending and copied into
                        // mPlayerMe.prepare. The player's own seat therefore updates without
                        // waiting for the server's prepare echo.
                        mPrepareButton.setSelected(!mPrepareButton.isSelected());

                        boolean prepare = mPrepareButton.isSelected();
                        WerewolfWebSocket.getInstance().sendMessage(VoteMsg.createPrivateRoomPrepareMessage(prepare));

                        mPlayerMe.prepare = prepare;
                        if (prepare) {
                            mPrepareButton.setText("取消准备");
                        } else {
                            mPrepareButton.setText("准备");
                        }

                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    // If the network is up, the socket is dropped and reconnected to the room id
                    // it already holds, and the user is asked to retry. If the network is down,
                    // only the network-error toast is shown.
                    if (NetworkUtils.getInstance().isNetworkAvailable()) {
                        WerewolfWebSocket.getInstance().disconnect();
                        WerewolfWebSocket.getInstance().connect(WerewolfWebSocket.getInstance().getRoomId());
                        ToastQueue.show("正在拼命连接游戏，请稍候重试");
                    } else {
                        ToastQueue.show(R.string.net_state_error);
                    }
                }
                break;
            case R.id.share_btn:
                doShare();
                break;
        }
    }

    private void doShare() {
        // Clearing the flag stops the flow window from being shown while the user is on the share
        // screen, because needShowFlowWindow returns this field.
        mNeedShowFlowWindow = false;

        // The share config comes from the cached JSON when it is present and parses. Otherwise
        // hard-coded defaults are used, and a missing image URL always gets a fixed banner.
        Share share = null;
        String cache = AppController.getInstance().getACache().getAsString("game_private_room_share_config");
        if (!TextUtils.isEmpty(cache)) {
            share = qsbk.app.core.utils.AppUtils.fromJson(cache, new TypeToken<Share>() {
            });
        }

        if (share == null) {
            share = new Share();
            share.url = "http://a.app.qq.com/o/simple.jsp?pkgname=qsbk.app.werewolf";
            share.title = WerewolfUtils.formatAppName("来吧屠狼勇士！%s！");
            share.caption = "房间都开好了，就等你一起狼人杀杀杀！房间号：$,速速来战！";
            share.share = UrlConfig.PRIVATE_ROOM_SHARE_URL;
        }

        if (TextUtils.isEmpty(share.imageUrl)) {
            share.imageUrl = "https://banner.example/share_banner.png";
        }

        // In the template, "$1" becomes the user id and "$2" the room id, and then a package-name
        // query is appended. For user 7 in room 123, "?u=$1&r=$2" becomes "?u=7&r=123&pkgname=…".
        if (!TextUtils.isEmpty(share.share)) {
            share.url = share.share.replace("$1", String.valueOf(AccountManager.getInstance().getUserId())).replace("$2", String.valueOf(mRoomId));
            share.url += "&pkgname=qsbk.app.werewolf";
        }

        // Every "$" in the caption becomes the room id, so "Room: $" in room 123 reads "Room:
        // 123".
        if (share.caption != null && share.caption.contains("$")) {
            share.caption = share.caption.replace("$", String.valueOf(mRoomId));
        }

        ShareActivity.launch(getActivity(), share, "private_room", true);
    }

    /**
     * Counts seats holding a positive user id that are prepared, and passes that number to the
     * close dialog as onlineCount through onInfoConfirm.
     */
    private void showCloseDialog() {
        mNeedShowFlowWindow = false;
        int count = 0;
        for (int i = 0; i < mPlayers.size(); i++) {
            Player player = mPlayers.get(i);
            if (player != null && player.getUserId() > 0 && player.isPrepared()) {
                count++;
            }
        }
        PrivateRoomCloseMessage message = new PrivateRoomCloseMessage();
        message.onlineCount = count;
        onInfoConfirm(message, qsbk.app.werewolf.b.PrivateRoomCloseDialog.class);
    }

    /**
     * Uses the same prepared-seat count as showCloseDialog. Exactly one such player sends the
     * delete-room message; any other count, zero included, sends the exit message.
     */
    public void doDestroy() {
        int count = 0;
        for (int i = 0; i < mPlayers.size(); i++) {
            Player player = mPlayers.get(i);
            if (player != null && player.getUserId() > 0 && player.isPrepared()) {
                count++;
            }
        }

        if (count == 1) {
            doClose(VoteMsg.createPrivateRoomDeleteMessage());
        } else {
            doClose(VoteMsg.createPrivateRoomExitMessage());
        }
    }

    /**
     * The message is sent before disconnecting so it goes out while the socket is open. finish
     * then also leaves voice chat.
     */
    public void doClose(BaseMessage message) {
        WerewolfWebSocket.getInstance().sendMessage(message);
        WerewolfWebSocket.getInstance().disconnect();

        finish();
    }

    /**
     * The matchmaking socket is closed first, so only the personal-room socket remains connected.
     */
    @Override
    protected void connectRoom() {
        qsbk.app.werewolf.utils.MatchWebSocket.getInstance().disconnect();
        WerewolfWebSocket.getInstance().connectPersonal(mRoomId);
    }

    public void showUserInfoDialog(Player player) {
        if (player != null) {
            setNeedShowFlowWindow(false);

            UserInfoDialog dlg = new UserInfoDialog(this, player, true);
            dlg.show();
        }
    }

    public void setNeedShowFlowWindow(boolean need) {
        mNeedShowFlowWindow = need;
    }

    /**
     * A reconnect happens only when the socket is neither connected nor disconnected, meaning it
     * is in between. In every other case only the matchmaking socket is dropped.
     */
    @Override
    public void onResume() {
        super.onResume();
        mNeedShowFlowWindow = true;
        AccountManager.getInstance().setInGame(true);
        if (!WerewolfWebSocket.getInstance().isConnected() && !WerewolfWebSocket.getInstance().isDisconnected()) {
            showNetworkNotWell();
            connectRoom();
        } else {
            qsbk.app.werewolf.utils.MatchWebSocket.getInstance().disconnect();
        }
    }

    @Override
    protected boolean needShowFlowWindow() {
        return mNeedShowFlowWindow;
    }

    /**
     * The warning is delayed by 2000 ms and re-checked before showing. A reconnect that finishes
     * within that time never shows it.
     */
    @Override
    protected void showNetworkNotWell() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!WerewolfWebSocket.getInstance().isConnected() && !WerewolfWebSocket.getInstance().isDisconnected()) {
                    PrivateRoomFragment.super.showNetworkNotWell();
                }
            }
        }, 2000);
    }

    /**
     * The in-game flag is cleared, and the seat list and map are emptied after the base teardown.
     * Any runnables still posted then find nothing to update.
     */
    @Override
    public void onDestroy() {
        NotificationManager nm = (NotificationManager) qsbk.app.core.utils.AppUtils.getInstance().getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(12001);

        AccountManager.getInstance().setInGame(false);
        super.onDestroy();

        mPlayersMap.clear();
        mPlayers.clear();
    }

    /**
     * The base class handles each message first. This switch then routes the private-room types to
     * their handlers and logs any other type.
     */
    @Override
    protected void handleMessage(BaseMessage message) {
        super.handleMessage(message);
        qsbk.app.core.utils.LogUtils.d("room", "private room websocket handle message " + message.type);
        switch (message.type) {
            case 95: {
                doRoomInfo(message);
                break;
            }
            case 96: {
                doEnter(message);
                break;
            }
            case 97: {
                doLeave(message);
                break;
            }
            case 101: {
                doUpdateReadyOntime(message);
                break;
            }
            case 104: {
                doVersionUpdate(((PrivateRoomVersionMessage) message).version);
                break;
            }
            // The room is quit normally, and the server's comment text is shown as a toast.
            case 106: {
                normalQuit();
                ToastQueue.show(((CommentMsg) message).message);
                break;
            }
            case 109: {
                doStartGameCountDown(((CountDownMessage) message).count);
                break;
            }
            case 52: {
                doImageRecovery((ImageRecoveryMessage) message);
                break;
            }
            default:
                qsbk.app.core.utils.LogUtils.d("room", "private room unknow websocket message " + message.type);
                break;
        }
    }

    /**
     * Recursive countdown: each one-second animation calls this method again with count - 1 when
     * it ends. Starting at 3 shows 3, 2, 1, 0. The call with -1 shows "0" at zero alpha and stops
     * because count is below 0.
     */
    private void doStartGameCountDown(final int count) {
        tvCountDown.setVisibility(View.VISIBLE);

        tvCountDown.setText(String.valueOf(count > 0 ? count : 0));

        // Counts of 4 and up use the first color, 2 or 3 the second, and anything below 2 the
        // third.
        if (count >= 4) {
            tvCountDown.setTextColor(Color.parseColor("#FFFF60"));
        } else if (count >= 2) {
            tvCountDown.setTextColor(Color.parseColor("#FF8849"));
        } else {
            tvCountDown.setTextColor(Color.parseColor("#FE3B2A"));
        }

        if (count >= 0) {
            AnimatorSet set = new AnimatorSet();

            // Alpha rises in the first tenth of the second and falls in the last tenth. Scale pops
            // to 1.15 and settles at 1.
            ObjectAnimator alpha = ObjectAnimator.ofFloat(tvCountDown, View.ALPHA, 0.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 0.0f);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(tvCountDown, View.SCALE_Y, 0.4f, 1.15f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f);
            set.setDuration(1000);
            set.setInterpolator(new DecelerateInterpolator());
            set.playTogether(alpha, scaleY);
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    doStartGameCountDown(count - 1);
                }
            });
            set.start();
        }
    }

    /**
     * Matches ids case-insensitively and stops at the first match. The pager moves only if it is
     * on a different page. An id not in mItems leaves mGameVersion unchanged.
     */
    private void doVersionUpdate(String versionId) {
        for (int i = 0; i < mItems.size(); i++) {
            GameVersion version = mItems.get(i);

            if (!version.id.equalsIgnoreCase(versionId)) {
                continue;
            }

            mGameVersion = version;
            doVersionSelected();

            if (mViewPager.getCurrentItem() != i) {
                mViewPager.setCurrentItem(i);
            }

            return;
        }
    }

    private void doVersionSelected() {
        tvVersion.setText(mGameVersion.content);
        tvDesc.setText(mGameVersion.getText(false));
    }

    /**
     * Rebuilds all seat state from scratch. The list and map are cleared, the seats padded, the
     * users placed in order and the adapter reseated, followed by creator, button, version and
     * voice setup.
     */
    private void doRoomInfo(BaseMessage message) {
        PrivateRoomInfoMessage msg = (PrivateRoomInfoMessage) message;
        mPlayerCount = msg.size;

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

        // Padding with nulls lets set(i, …) address every seat up to mPlayerCount.
        for (int i = 0; i < mPlayerCount; i++) {
            mPlayers.add(null);
        }

        String preAvatar = null;
        Template template = msg.template;
        if (template != null) {
            preAvatar = template.avatar;
        }
        int size = msg.users.size();
        for (int i = 0; i < size; i++) {
            PrivateRoomUser pu = msg.users.get(i);

            // A relative avatar is substituted for "$" in the template avatar. Template "…/$.jpg"
            // with avatar "abc" gives "…/abc.jpg". Values starting with "http" are kept as they
            // are.
            if (!TextUtils.isEmpty(preAvatar)) {
                if (pu.avatar != null && !pu.avatar.startsWith("http")) {
                    pu.avatar = preAvatar.replace("$", pu.avatar);
                }
            }

            Player p = pu.convert();
            mPlayers.set(i, p);
            mPlayersMap.put(String.valueOf(p.getUserId()), p);
            if (p.isYou) {
                mPlayerMe = p;
            }
        }

        // Only the seat right after the last user gets the bare placeholder; the seats after it
        // stay null.
        if (size < mPlayerCount) {
            Player p = new Player();
            mPlayers.set(size, p);
        }

        mAdapter.setData(mPlayers, mPlayerMe, mPlayerCount);

        mRoomCreator = msg.creator;
        if (mRoomCreator != null) {
            if (!TextUtils.isEmpty(preAvatar)) {
                if (mRoomCreator.avatar != null && !mRoomCreator.avatar.startsWith("http")) {
                    mRoomCreator.avatar = preAvatar.replace("$", mRoomCreator.avatar);
                }
            }

            tvRoom.setText(getString(R.string.private_room_info, msg.creator.name, msg.roomId));
            ImageLoader.getInstance().loadAvatar((SimpleDraweeView) ivAvatar, mRoomCreator.avatar, ImageLoader.getInstance().getPrivateRoomAvatarOverlayDrawable());
            // The title changes only when the current user is the room's creator.
            if (mPlayerMe != null) {
                if (mRoomCreator.uid == mPlayerMe.getUserId()) {
                    tvTitle.setText("创建房间");
                }
            }
        }

        // The master's button becomes a start button gated by setStartGameBtnEnable. For others
        // the button mirrors the server's prepared state.
        if (isRoomMaster()) {
            setStartGameBtnEnable();
            mPrepareButton.setText("开始游戏");
        } else {
            if (mPlayerMe != null && mPlayerMe.isPrepared()) {
                mPrepareButton.setSelected(true);
                mPrepareButton.setText("取消准备");
            } else {
                mPrepareButton.setSelected(false);
                mPrepareButton.setText("准备");
            }
        }
        // A non-null version list removes every version it does not contain from mItems in place.
        // A null list keeps all of them.
        List<String> shownVersionIds = msg.versions;
        if (shownVersionIds != null) {
            for (Iterator<GameVersion> it = mItems.iterator(); it.hasNext(); ) {
                GameVersion version = it.next();
                if (!shownVersionIds.contains(version.id)) {
                    it.remove();
                }
            }
            mViewPager.getAdapter().notifyDataSetChanged();
        }
        // The pager is synced to the server's version. A master then re-broadcasts any known
        // version.
        doVersionUpdate(msg.version);
        if (!mGameVersion.isUnkownVersion()) {
            if (isRoomMaster()) {
                WerewolfWebSocket.getInstance().sendMessage(new PrivateRoomVersionMessage(mGameVersion.id));
            }
        }

        // Voice chat is joined here because the conference needs mPlayerMe's user id.
        joinVoiceChat();
    }

    /**
     * Makes one pass for a seat. It replaces a seat already held by the same user, fills the first
     * null seat, or takes the placeholder seat and pushes the placeholder one place right when the
     * seat count allows. Seats [A, ph, null] with B entering give [A, B, ph].
     */
    private void doEnter(BaseMessage message) {
        PrivateRoomEnterMessage msg = (PrivateRoomEnterMessage) message;
        Player player = msg.user.convert();
        if (player.isYou) {
            mPlayerMe = player;
        }
        for (int i = 0; i < mPlayers.size(); i++) {
            Player p = mPlayers.get(i);
            if (p == null) {
                mPlayers.set(i, player);
                break;
            } else if (p.getUserId() == player.getUserId()) {
                mPlayers.set(i, player);
                break;
            } else if (p.getUserId() == 0) {
                mPlayers.set(i, player);
                if (i + 1 < mPlayerCount) {
                    mPlayers.set(i + 1, p);
                }
                break;
            }
        }

        mPlayersMap.put(String.valueOf(player.getUserId()), player);
        mAdapter.notifyDataSetChanged();

        setStartGameBtnEnable();
    }

    /**
     * Only sends the request. The seat is cleared when the server's leave message reaches doLeave.
     */
    public void doKickOut(long uid) {
        PrivateRoomLeaveMessage message = new PrivateRoomLeaveMessage(uid);
        WerewolfWebSocket.getInstance().sendMessage(message);
    }

    /**
     * Nulls the leaver's seat, then makes one forward pass that moves each right neighbour into a
     * gap. The gap therefore travels to the end. [A, B, C, ph, null] with B leaving becomes [A, C,
     * ph, null, null].
     */
    public void doLeave(BaseMessage message) {
        PrivateRoomLeaveMessage msg = (PrivateRoomLeaveMessage) message;
        for (int i = 0; i < mPlayers.size(); i++) {
            Player p = mPlayers.get(i);
            if (p != null && p.getUserId() == msg.uid) {
                mPlayers.set(i, null);
                break;
            }
        }
        for (int i = 0; i < mPlayerCount; i++) {
            Player p = mPlayers.get(i);
            if (p == null && i + 1 < mPlayerCount) {
                Player p2 = mPlayers.get(i + 1);
                if (p2 != null) {
                    mPlayers.set(i, p2);
                    mPlayers.set(i + 1, null);
                }
            }
        }
        mPlayersMap.remove(String.valueOf(msg.uid));
        mAdapter.notifyDataSetChanged();
    }

    /**
     * A prepare value of 1 means ready and anything else means not ready. An unknown uid changes
     * nothing but still refreshes the grid and the start gate.
     */
    private void doUpdateReadyOntime(BaseMessage message) {
        PrivateRoomPrepareMessage msg = (PrivateRoomPrepareMessage) message;

        Player p = mPlayersMap.get(String.valueOf(msg.uid));
        if (p != null) {
            p.prepare = msg.prepare == 1;
        }
        mAdapter.notifyDataSetChanged();
        setStartGameBtnEnable();
    }

    /**
     * Acts only for the master. The selected state is set while starting is blocked: the version
     * is unknown, or fewer seats are prepared than the version's count. A version counting 9 with
     * 8 prepared stays selected.
     */
    private void setStartGameBtnEnable() {
        if (isRoomMaster()) {
            if (mGameVersion.isUnkownVersion()) {
                mPrepareButton.setSelected(true);
            } else {
                int count = 0;
                for (int i = 0; i < mPlayers.size(); i++) {
                    Player player = mPlayers.get(i);
                    if (player != null && player.getUserId() > 0 && player.isPrepared()) {
                        count++;
                    }
                }

                mPrepareButton.setSelected(count < mGameVersion.count);
            }
        }
    }

    /**
     * Does nothing without a known version. Otherwise it leaves voice chat, backs up area and seat
     * count, sets the theme from whether the version counts 12, stores the help URL and shuts down
     * the matchmaking socket. Only then does it switch fragments, and only if the activity is
     * alive.
     */
    private void enterRoom(ImageRecoveryMessage message) {
        if (mGameVersion == null || mGameVersion.isUnkownVersion()) {
            return;
        }

        leaveVoiceChat();

        GameRecoveryUtils.backup(mArea, mPlayerCount);
        qsbk.app.werewolf.utils.ThemeUtils.setTheme(mGameVersion.count == 12 ? "S" : "N");
        qsbk.app.core.utils.PreferenceUtils.instance().putString("current_private_room_help", mGameVersion.url);

        qsbk.app.werewolf.utils.MatchWebSocket.getInstance().setOnMessageListener(null);
        qsbk.app.werewolf.utils.MatchWebSocket.getInstance().disconnect();

        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            mNeedShowFlowWindow = false;
            ((RoomActivity) activity).switchFragment(message);
        }
    }

    @Override
    protected void doImageRecovery(ImageRecoveryMessage message) {
        super.doImageRecovery(message);
        enterRoom(message);
    }

    @Override
    public void onBackPressed() {
        showCloseDialog();
    }

    /**
     * Releases resources and reports that no forced quit is required.
     */
    @Override
    protected boolean isForceQuitRequired() {
        release();
        return false;
    }

    @Override
    protected void finish() {
        super.finish();

        leaveVoiceChat();
    }

    /**
     * Registers one callback for voice-engine events. Call events keep mVoiceInRoom current, and
     * member and microphone events update players' voiceSpeaking flags.
     */
    private void setVoiceChatListener() {
        api.SetCallback(new YouMeCallBackInterface() {
            @Override
            public void onInitEvent(int type, int error_code) {
                if (type == 0) {
                    qsbk.app.core.utils.LogUtils.d("YoumeAndroid", "初始化成功");
                } else {
                    qsbk.app.core.utils.LogUtils.e("YoumeAndroid", "初始化失败, error code:" + error_code);
                }
            }

            @Override
            public void onCallEvent(int event_type, int error_code) {
                // Event 3 marks the room joined. Event 6 clears the flag and shows a toast, event
                // 5 clears it, event 8 only logs, and every other event also clears the flag.
                if (event_type == 3) {
                    qsbk.app.core.utils.LogUtils.d("YoumeAndroid", "进入房间成功");
                    mVoiceInRoom = true;
                } else if (event_type == 6) {
                    qsbk.app.core.utils.LogUtils.e("YoumeAndroid", "进入房间失败, error code:" + error_code);
                    mVoiceInRoom = false;
                    ToastQueue.show("语音引擎初始化失败！");
                } else if (event_type == 5) {
                    qsbk.app.core.utils.LogUtils.d("YoumeAndroid", "离开房间成功, error code:" + error_code);
                    mVoiceInRoom = false;
                } else if (event_type == 8) {
                    qsbk.app.core.utils.LogUtils.d("YoumeAndroid", "背景音乐播放结束, error code:" + error_code);
                } else {
                    qsbk.app.core.utils.LogUtils.e("YoumeAndroid", "其他事件类型" + event_type + ", error code:" + error_code);
                    mVoiceInRoom = false;
                }
            }

            @Override
            public void OnCommonEventStatus(int event_type, String user_id, int reason) {
                switch (event_type) {
                    // Event 0 drives the seat highlight: a reason of 0 marks the user as speaking,
                    // anything else clears it.
                    case 0:
                        qsbk.app.core.utils.LogUtils.d("YoumeAndroid", user_id + ":麦克风 " + (reason == 0 ? "开" : "关"));
                        showPlayerVoiceSpeaking(user_id, reason == 0);
                        break;
                    case 1:
                        qsbk.app.core.utils.LogUtils.d("YoumeAndroid", user_id + ":扬声器 " + (reason == 0 ? "开" : "关"));
                        break;
                    case 2:
                        qsbk.app.core.utils.LogUtils.d("YoumeAndroid", "我被" + user_id + (reason == 0 ? "开" : "关") + "麦克风");
                        break;
                    case 3:
                        qsbk.app.core.utils.LogUtils.d("YoumeAndroid", "我被" + user_id + (reason == 0 ? "开" : "关") + "扬声器");
                        break;
                    case 4:
                        qsbk.app.core.utils.LogUtils.d("YoumeAndroid", "我被" + user_id + (reason == 0 ? "取消" : "") + "屏蔽 ");
                        break;
                    case 5:
                        qsbk.app.core.utils.LogUtils.d("YoumeAndroid", user_id + ":麦克风 others " + (reason == 0 ? "开" : "关"));
                        break;
                    case 6:
                        qsbk.app.core.utils.LogUtils.d("YoumeAndroid", user_id + ":麦克风 音量" + reason);
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void OnMemberChangeMsg(final String[] userIDs) {
                qsbk.app.core.utils.LogUtils.d("YoumeAndroid", "会议成员有：");
                for (int i = 0; i < userIDs.length; i++) {
                    qsbk.app.core.utils.LogUtils.d("YoumeAndroid", userIDs[i]);
                }

                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mPlayersMap != null) {
                            Arrays.sort(userIDs);
                            Set<String> ids = mPlayersMap.keySet();
                            for (String uid : ids) {
                                Player p = mPlayersMap.get(uid);
                                if (p != null && p.voiceSpeaking) {
                                    p.voiceSpeaking = Arrays.binarySearch(userIDs, uid) >= 0;
                                }
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }

            @Override
            public void OnRequestRestApi(String strRequesturl) {
            }
        });
        // Sets the mic-level callback, the volume and the server region once, when the callback is
        // registered.
        api.setMicLevelCallback(100);
        api.setVolume(100);
        api.setServerRegion(0);
    }

    /**
     * Push-to-talk. A press unmutes only once the voice room is joined; otherwise it shows a toast
     * and retries the join. Release or cancel mutes after 500 ms. Every event is consumed.
     */
    private void joinVoiceChat() {
        mVoiceButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                qsbk.app.core.utils.LogUtils.d("room", "onTouch " + event.getAction());
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mVoiceButton.tryDown();
                    if (mVoiceInRoom) {
                        api.setMicrophoneMute(false);
                        showPlayerVoiceSpeaking(mPlayerMe.getUserId() + "", true);
                    } else {
                        ToastQueue.show("语音引擎初始化失败，请稍候重试...");
                        joinVoiceChat();
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {


                    // Disabling the button until the delayed mute runs stops a quick new press
                    // from being muted by the previous release.
                    mVoiceButton.setEnabled(false);

                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            api.setMicrophoneMute(true);
                            mVoiceButton.setEnabled(true);
                        }
                    }, 500);

                    showPlayerVoiceSpeaking(mPlayerMe.getUserId() + "", false);
                    mVoiceButton.tryUp();
                }
                return true;
            }
        });

        // The player joins muted, with their own user id in a conference named by the websocket's
        // room id.
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            api.setMicrophoneMute(true);
            if (mPlayerMe != null) {
                api.joinConference2(mPlayerMe.getUserId() + "", WerewolfWebSocket.getInstance().getRoomId() + "", true, true, true, true);
            }
        }
    }

    private void leaveVoiceChat() {
        api.setMicrophoneMute(true);
        api.leaveConference(WerewolfWebSocket.getInstance().getRoomId() + "");
    }

    /**
     * The update is deferred through postDelayed. Empty ids and ids missing from mPlayersMap are
     * ignored.
     */
    private void showPlayerVoiceSpeaking(final String userId, final boolean speaking) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mPlayersMap != null && mPlayersMap.containsKey(userId) && !TextUtils.isEmpty(userId)) {
                    Player player = mPlayersMap.get(userId);
                    if (player != null) {
                        player.voiceSpeaking = speaking;
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Clearing the flag hides the flow window while the friend picker is open; it returns
     * REQUEST_CODE_INVITE.
     */
    public void invite() {
        mNeedShowFlowWindow = false;
        SelectFriendActivity.launchForResult(getContext(), REQUEST_CODE_INVITE);
    }

    /**
     * "areaDesc" is stored in the arguments, but initData reads only "area" and "roomId".
     */
    public static Fragment newInstance(String area, String areaDesc, int roomId) {
        Bundle args = new Bundle();
        args.putString("area", area);
        args.putString("areaDesc", areaDesc);
        args.putInt("roomId", roomId);

        PrivateRoomFragment fragment = new PrivateRoomFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
