/*
 * Runs the lobby for one game area. It shows one or two room entries taken from GameConfig, lets
 * the player form or join a group, and starts RoomActivity when the server signals that the group
 * is ready. The launch extras choose how it starts: apply a passed room info, ping and then join a
 * group by id, or create a group. A MatchWebSocket listener sends typed server messages to the
 * selected RoomEntryView, reconnects after a growing delay, and follows server reboot notices. The
 * group id mGroupId links these parts: it drives the rejoin after a reconnect, the leave message
 * on back, invite requests and leaving the voice conference.
 */
package qsbk.app.werewolf.ui.room;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.gson.reflect.TypeToken;
import com.youme.voiceengine.YouMeCallBackInterface;
import com.youme.voiceengine.api;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.a.HttpClient;
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.NetworkUtils;
import qsbk.app.werewolf.AppController;
import qsbk.app.werewolf.R;
import qsbk.app.werewolf.b.BaseErrorDialog;
import qsbk.app.werewolf.model.BaseMessage;
import qsbk.app.werewolf.model.ErrorMessage;
import qsbk.app.werewolf.model.HomeGameItem;
import qsbk.app.werewolf.model.InviteContent;
import qsbk.app.werewolf.model.MatchResultMessage;
import qsbk.app.werewolf.model.PrivateRoomInfoMessage;
import qsbk.app.werewolf.model.PrivateRoomJoinMessage;
import qsbk.app.werewolf.model.PrivateRoomLeaveMessage;
import qsbk.app.werewolf.model.PrivateRoomPrepareMessage;
import qsbk.app.werewolf.model.SelectUsers;
import qsbk.app.werewolf.model.ServerRebootMessage;
import qsbk.app.werewolf.model.WUser;
import qsbk.app.werewolf.ui.SplashActivity;
import qsbk.app.werewolf.ui.common.ScreenShotListenActivity;
import qsbk.app.werewolf.utils.GameUtils;
import qsbk.app.werewolf.utils.GameConfig;
import qsbk.app.werewolf.utils.MatchWebSocket;
import qsbk.app.werewolf.utils.NotificationUtils;
import qsbk.app.werewolf.utils.PrePingManager;
import qsbk.app.werewolf.utils.ToastQueue;
import qsbk.app.werewolf.utils.WerewolfUtils;
import qsbk.app.werewolf.utils.UrlConfig;
import qsbk.app.werewolf.utils.WerewolfHttpCallback;
import qsbk.app.werewolf.widget.InviteView;
import qsbk.app.werewolf.widget.NetworkStatusView;
import qsbk.app.werewolf.widget.RoomEntryView;

public class RoomEntryActivity extends ScreenShotListenActivity {
    private final String TAG = "room";

    /**
     * Request code for the friend picker. onActivityResult acts only when this code comes back
     * together with RESULT_OK, and then reads the "users" extra.
     */
    public static final int REQUEST_CODE_SELECT_FRIENDS = 1001;

    private InviteView mInviteView;
    private RoomEntryView mRoomEntry1;
    private RoomEntryView mRoomEntry2;
    private ImageView ivClose;

    /**
     * Entry that shows the group state. Server updates, voice indicators and invite parameters all
     * go through it, and each of those paths does nothing while it is null, which finish() forces.
     */
    public RoomEntryView mSelectedRoomEntry;

    private String mArea;
    /**
     * Id of the current group; 0 means none. A positive value makes onConnect send a join, makes
     * onBackPressed send the leave message and detach the socket, and makes leaveVoiceChat leave
     * the conference with this id. It is overwritten by launch extras, accepted invites and every
     * room info message.
     */
    private int mGroupId;
    private String mFrom;

    /**
     * Backoff step for reconnects, kept between 0 and 5. doConnect multiplies it by 1000 ms, and
     * onNetworkConnected resets it to 0.
     */
    private int mRetryCount;
    /**
     * Set by a server reboot notice. While it is non-null, disconnects and errors schedule no
     * reconnect of their own and a normal close does not finish the activity, so the reboot's
     * delayed reconnect stays in charge. onConnect and finish clear it.
     */
    private ServerRebootMessage mServerRebootMessage;
    private NetworkStatusView mNetworkStatusView;
    private NetworkChangedReceiver mNetworkChangedReceiver;
    /**
     * True only after the voice engine reports event 3; every other event except 8 resets it to
     * false.
     */
    public boolean mVoiceInRoom;
    /**
     * Room info from the launch intent, applied once by loadGameItemData and then cleared.
     */
    private PrivateRoomInfoMessage mRoomInfo;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_room_entry;
    }

    @Override
    public void initView() {
        ivClose = (ImageView) findViewById(R.id.iv_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mRoomEntry1 = (RoomEntryView) findViewById(R.id.entry_1);
        mRoomEntry2 = (RoomEntryView) findViewById(R.id.entry_2);
        mNetworkStatusView = (NetworkStatusView) findViewById(R.id.network_tip);
        mInviteView = (InviteView) findViewById(R.id.invite_view);
    }

    /**
     * Reads the extras written by the five-argument launch. Without an "area" extra the activity
     * finishes at once. Otherwise it fills the entries, registers both local receivers on the
     * application context's LocalBroadcastManager and plays the entrance animations. Missing
     * numeric extras default to 0, so no group is joined.
     */
    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mArea = intent.getStringExtra("area");
            mRoomInfo = (PrivateRoomInfoMessage) intent.getSerializableExtra("room_info");
            mGroupId = intent.getIntExtra("roomId", 0);
            mFrom = intent.getStringExtra("from");
        }
        if(mArea == null){
            finish();
        }else {
            loadGameItemData();
            // LocalBroadcastManager delivers only intents sent through it, so this receiver sees
            // connectivity changes only when the app rebroadcasts them locally.
            mNetworkChangedReceiver = new NetworkChangedReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            LocalBroadcastManager.getInstance(AppUtils.getInstance().getAppContext()).registerReceiver(mNetworkChangedReceiver, filter);

            IntentFilter inviteFilter = new IntentFilter();
            inviteFilter.addAction("group_invite_resend");
            LocalBroadcastManager.getInstance(AppUtils.getInstance().getAppContext()).registerReceiver(mNewGroupInviteReceiver, inviteFilter);

            mRoomEntry1.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_down_in));
            mRoomEntry2.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in));
        }
    }

    /**
     * Binds the entries from the GameConfig item for mArea. Exactly two sub-items fill both
     * entries, any other non-zero count shows only the first, and none shows the item itself; an
     * unknown area finishes the activity. It then picks one start path, checked in this order:
     * passed room info, positive group id, or "create". An accepted invite calls it again with a
     * new area and group.
     */
    private void loadGameItemData() {
        HomeGameItem item = GameConfig.getInstance().find(mArea);
        if (item != null){
            List<HomeGameItem> subItems = item.subItems;
            if(subItems != null && subItems.size() > 0){
                if(subItems.size() == 2){
                    mRoomEntry1.bindData(subItems.get(0));
                    mRoomEntry2.bindData(subItems.get(1));
                    mRoomEntry1.setVisibility(View.VISIBLE);
                    mRoomEntry2.setVisibility(View.VISIBLE);
                }else{
                    // With three or more sub-items, only the first is shown, and showOnlyOneEntry
                    // makes it the selected entry.
                    showOnlyOneEntry(subItems.get(0));
                }
            }else{
                showOnlyOneEntry(item);
            }
            // Room info already in hand skips the ping: entry 1 expands straight into group mode
            // and the info is applied. Clearing mRoomInfo stops a later reload, such as an
            // accepted invite, from applying it again.
            if (mRoomInfo != null) {
                onStartGroup(mRoomEntry1);
                if (mSelectedRoomEntry != null){
                    mSelectedRoomEntry.showGroupUI(true);
                }
                doRoomInfo(mRoomInfo);
                mRoomInfo = null;
            } else if (mGroupId > 0) {
                // The join waits for the ping so the measured value can go with the join message.
                // If the network is reported unavailable, only a toast is shown and no join is
                // sent.
                pingAndStartGroup("正在加入组队...", new Runnable() {
                    @Override
                    public void run() {
                        onStartGroup(mRoomEntry1);
                        if(mSelectedRoomEntry != null) {
                            mSelectedRoomEntry.showGroupUI(true);
                        }
                        // Checked again because the callback runs later, after other handlers may
                        // have changed mGroupId.
                        if(mGroupId > 0) {
                            MatchWebSocket.getInstance().sendMessage(PrivateRoomJoinMessage.create(mGroupId, PrePingManager.getInstance().getPingValue()));
                        }
                    }
                });
            }else if ("create".equals(mFrom)){
                // This method sets mSelectedRoomEntry only on the single-entry paths. With two
                // entries, the create request therefore acts only if an entry was already
                // selected.
                if(mSelectedRoomEntry != null) {
                    mSelectedRoomEntry.createGroup();
                }
            }
        }else{
            finish();
        }
    }

    /**
     * Collapses the layout to one entry. Entry 1 becomes the selected entry, entry 2 is removed
     * from the layout, and entry 1's top and bottom margins are zeroed. showStartGroupAnim later
     * relies on those zero margins when it finds the other entry not visible.
     */
    private void showOnlyOneEntry(HomeGameItem item) {
        mRoomEntry1.bindData(item);
        mRoomEntry1.setVisibility(View.VISIBLE);
        mSelectedRoomEntry = mRoomEntry1;
        mRoomEntry2.setVisibility(View.GONE);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mRoomEntry1.getLayoutParams();
        lp.topMargin = 0;
        lp.bottomMargin = 0;
        mRoomEntry1.setLayoutParams(lp);
    }

    /**
     * Shows a progress dialog with the given tips while PrePingManager measures the network. The
     * dialog is hidden on either outcome, and the callback is posted only when the network is
     * reported available.
     */
    public void pingAndStartGroup(String tips, final Runnable callback){
        showSavingDialog(tips);
        PrePingManager.getInstance().ping(new PrePingManager.PingCallback() {
            @Override
            public void onValue(boolean available, int[] pingValues) {
                hideSavingDialog();
                if (available) {
                    postDelayed(callback);
                } else {
                    ToastQueue.show(R.string.net_state_error);
                }
            }
        });
    }


    /**
     * Attaches this activity to the shared MatchWebSocket, connects it and installs the listener
     * that carries all server traffic for the lobby, then installs the voice engine callbacks.
     * finish() removes the socket listener again.
     */
    public void bindWebsocket() {
        MatchWebSocket.getInstance().attach(this);
        MatchWebSocket.getInstance().connect();
        MatchWebSocket.getInstance().setOnMessageListener(new qsbk.app.core.utils.websocket.BaseWebSocket.OnMessageListener() {
            @Override
            public void onReceiveMessage(Object msg) {
                BaseMessage message = (BaseMessage) msg;
                if (message != null) {
                    handleMessage(message);
                }
            }

            @Override
            public void onConnect() {
                hideNetworkNotWell();
                // A new connection ends any reboot wait, which turns automatic reconnects back on.
                // A positive group id is rejoined with the latest ping value, so a reconnect
                // restores the group.
                mServerRebootMessage = null;
                if(getActivity() != null && !getActivity().isFinishing() && mGroupId > 0) {
                    MatchWebSocket.getInstance().sendMessage(PrivateRoomJoinMessage.create(mGroupId, PrePingManager.getInstance().getPingValue()));
                }
            }

            @Override
            public void onDisconnect(int code, String reason) {
                qsbk.app.core.utils.LogUtils.d(TAG, String.format("%s, %s", code, reason));
                // 403 sends the user back to SplashActivity with a token-expired toast. 401, 404,
                // 405 and 406 show the server's reason, or the token text when the reason is
                // empty, and then finish. Any other code except 1000 is treated as a passing drop
                // and retried.
                if (code == 403) {
                    SplashActivity.launch(getActivity());
                    ToastQueue.show(R.string.token_expired);
                    finish();
                } else if (code == 401 ||
                        code == 404 ||
                        code == 405 ||
                        code == 406) {
                    ToastQueue.show(TextUtils.isEmpty(reason) ? getString(R.string.token_expired) : reason);
                    finish();
                } else if (code == 1000) {
                    //断开连接
                    MatchWebSocket.getInstance().disconnect();
                    // 1000 is the WebSocket normal-closure code. The activity stays open only when
                    // a reboot notice is pending, because that notice's delayed reconnect will
                    // bring the socket back.
                    if (mServerRebootMessage == null) {
                        finish();
                    }
                } else {
                    // Example: the first drop raises mRetryCount to 1 and retries after 1 s, the
                    // next after 2 s, and later tries wait 5 s at most.
                    showNetworkNotWell();
                    if (mServerRebootMessage == null) {
                        doConnect();
                    }
                }
            }

            @Override
            public void onError(Exception error) {
                showNetworkNotWell();
                if (mServerRebootMessage == null) {
                    doConnect();
                }
            }
        });
        setVoiceChatListener();
    }

    /**
     * Reports connectivity only when it changes. The constructor records the current state and
     * each broadcast is compared with the last one seen, so repeated broadcasts with the same
     * availability trigger nothing.
     */
    protected class NetworkChangedReceiver extends BroadcastReceiver {

        private boolean mLastNetworkAvailable;

        public NetworkChangedReceiver() {
            mLastNetworkAvailable = NetworkUtils.getInstance().isNetworkAvailable();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            String action = intent.getAction();
            qsbk.app.core.utils.LogUtils.e(TAG, "network changed receiver " + action);

            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                boolean networkAvailable = NetworkUtils.getInstance().isNetworkAvailable();
                if (networkAvailable != mLastNetworkAvailable) {
                    if (networkAvailable) {
                        onNetworkConnected();
                    } else {
                        onNetworkDisconnected();
                    }
                }
                // Updated on every connectivity broadcast, including those that caused no
                // callback.
                mLastNetworkAvailable = networkAvailable;
            }
        }
    }

    /**
     * Shows a resent group invite only while the activity is resumed. The invite is read from the
     * app cache under "invite_data". The cache entry and its notification are cleared only after
     * the JSON parses, so an invite that arrives while paused stays cached.
     */
    private BroadcastReceiver mNewGroupInviteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(TextUtils.equals(intent.getAction(), "group_invite_resend")) {
                if (isOnResume) {
                    String json = AppController.getInstance().getACache().getAsString("invite_data");
                    if (!TextUtils.isEmpty(json)) {
                        InviteContent inviteContent = AppUtils.fromJson(json, new TypeToken<InviteContent>(){});
                        if (inviteContent != null) {
                            showInviteView(inviteContent);
                            AppController.getInstance().getACache().remove("invite_data");
                            NotificationUtils.cancel(RoomEntryActivity.this, 12006);
                        }
                    }
                }
            }
        }
    };

    /**
     * Installs the click handlers, then slides the banner from 92 dp above its place down to 0
     * over 500 ms and vibrates once, since the repeat index is -1. onIgnoreClick adds no behaviour
     * here. Confirming drops the current socket and reruns loadGameItemData with the invite's game
     * type and group id; because the id is positive, that takes the ping-and-join path.
     */
    private void showInviteView(final InviteContent inviteContent) {
        if (inviteContent != null){
            mInviteView.setInviteClickListener(new InviteView.OnInviteClickListener() {
                @Override
                public void onIgnoreClick() {

                }

                @Override
                public void onConfirmClick() {

                    MatchWebSocket.getInstance().disconnect();

                    mGroupId = inviteContent.content_id;
                    mArea = inviteContent.game_type;

                    loadGameItemData();
                }
            });
            mInviteView.setData(inviteContent);
            mInviteView.setVisibility(View.VISIBLE);
            ObjectAnimator animator = ObjectAnimator.ofFloat(mInviteView, "translationY", new float []{WerewolfUtils.dp2Int(-92), 0});
            animator.setDuration(500);
            animator.setInterpolator(new AccelerateInterpolator());
            animator.start();

            Vibrator vibrator = (Vibrator) getActivity().getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(GameUtils.VIBRATE_PATTERN, -1);

        }
    }

    protected void hideNetworkNotWell() {
        mNetworkStatusView.hide();
    }

    protected void showNetworkNotWell() {
        mNetworkStatusView.show();
    }

    /**
     * Only shows the status banner and a toast; reconnecting waits for onNetworkConnected.
     */
    protected void onNetworkDisconnected() {
        qsbk.app.core.utils.LogUtils.e(TAG, "websocket onNetworkDisconnected " + mRetryCount);
        ToastQueue.show(R.string.network_not_well);

        showNetworkNotWell();
    }

    /**
     * Regaining the network restarts the backoff, so the next attempt runs after 1 s.
     */
    protected void onNetworkConnected() {
        qsbk.app.core.utils.LogUtils.e(TAG, "websocket onNetworkConnected " + mRetryCount);
        hideNetworkNotWell();

        mRetryCount = 0;
        doConnect();
    }

    private void doConnect() {
        doConnect(0);
    }

    /**
     * @param delay -1 不重连 0，默认重连 >0 自定义重连时间
     */
    private void doConnect(long delay) {
        // -1 schedules nothing. A zero or negative delay uses the backoff: mRetryCount rises by
        // one up to 5 and the wait is mRetryCount * 1000 ms, so tries wait 1, 2, 3, 4, 5, 5 s. A
        // positive delay, as from a reboot notice, is used as given but still advances the
        // counter.
        if (delay == -1) {
            return;
        }
        if (mRetryCount < 5) {
            mRetryCount++;
        }
        postDelayed(mDoConnectRunnable, (int) (delay <= 0 ? mRetryCount * 1000 : delay));
    }

    /**
     * Runs a scheduled attempt only while the activity is alive. With no network it schedules
     * another backoff attempt. With a network it calls connect only when the socket reports being
     * neither disconnected nor connected; in any other state the retry chain ends. finish()
     * removes any pending run.
     */
    private Runnable mDoConnectRunnable = new Runnable() {
        @Override
        public void run() {
            Activity activity = getActivity();
            if (activity != null && !activity.isFinishing()) {
                if (NetworkUtils.getInstance().isNetworkAvailable()) {
                    if (!MatchWebSocket.getInstance().isDisconnected() && !MatchWebSocket.getInstance().isConnected()) {
                        MatchWebSocket.getInstance().connect();
                    }
                } else {
                    doConnect();
                }
            }
        }
    };

    /**
     * Routes server messages by type. Each cast assumes the socket built the matching message
     * class for that type. 1015 and 1024 share the room info handler, 1006 is ignored, and unknown
     * types are only logged.
     */
    private void handleMessage(BaseMessage baseMessage) {
        qsbk.app.core.utils.LogUtils.d(TAG, "entry websocket handle message " + baseMessage.type);
        switch (baseMessage.type) {
            case 1006:
                break;
            case 1005:
                doMatchFailure(baseMessage);
                break;
            case 1022:
                // Enters the room with the selected entry's area, falling back to mArea when no
                // entry is selected, and with the current group id.
                enterRoom(mSelectedRoomEntry != null ? mSelectedRoomEntry.getArea() : mArea, mGroupId);
                break;
            case 1010:
                mServerRebootMessage = (ServerRebootMessage) baseMessage;
                // Example: a delayConnectInSeconds of 3 schedules a reconnect in 3000 ms, while 0
                // falls back to the backoff delay.
                doConnect(mServerRebootMessage.delayConnectInSeconds * 1000);
                break;
            case 1017:
                doError((ErrorMessage) baseMessage);
                break;
            case 1015:
                doRoomInfo(baseMessage);
                break;
            case 1016:
                doLeave(baseMessage);
                break;
            case 1020:
                doUpdateReadyOntime(baseMessage);
                break;
            case 1024:
                doRoomInfo(baseMessage);
                break;
            default:
                qsbk.app.core.utils.LogUtils.d(TAG, "entry unknow websocket message " + baseMessage.type);
                break;
        }
    }

    /**
     * Ends matching: closes the socket, shows the server's text or a default message, and
     * finishes.
     */
    private void doMatchFailure(BaseMessage message) {
        MatchWebSocket.getInstance().disconnect();
        String msg = ((MatchResultMessage) message).message;
        ToastQueue.show(TextUtils.isEmpty(msg) ? "匹配失败" : msg);
        finish();
    }

    /**
     * Errors flagged for a window get a countdown dialog; all others become a toast. The key
     * listener consumes the first back key event, so back does not dismiss the dialog. Other keys
     * and repeated back events go to the default handling.
     */
    protected void doError(final ErrorMessage message) {
        if(message.isShowWithWindow()) {
            BaseErrorDialog baseErrorDialog = new BaseErrorDialog(getActivity());
            baseErrorDialog.setCountDown(message);
            baseErrorDialog.show();
            baseErrorDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0;
                }
            });
        }else{
            ToastQueue.show(message.message);
        }
    }

    /**
     * Records the room id as the current group, which later drives rejoin, leave, invites and
     * voice leave, then updates the selected entry. Messages of types 1015 and 1024 must both be
     * PrivateRoomInfoMessage instances.
     */
    private void doRoomInfo(final BaseMessage message) {
        PrivateRoomInfoMessage roomInfoMessage = (PrivateRoomInfoMessage) message;
        mGroupId = roomInfoMessage.roomId;
        if (mSelectedRoomEntry != null){
            mSelectedRoomEntry.bindGroupInfo(roomInfoMessage);
        }
    }

    public void doLeave(final BaseMessage message) {
        PrivateRoomLeaveMessage leaveMessage = (PrivateRoomLeaveMessage) message;
        if (mSelectedRoomEntry != null){
            mSelectedRoomEntry.doLeaveGroup(leaveMessage);
        }
    }

    private void doUpdateReadyOntime(final BaseMessage message) {
        PrivateRoomPrepareMessage roomPrepareMessage = (PrivateRoomPrepareMessage) message;
        if(mSelectedRoomEntry != null){
            mSelectedRoomEntry.doUpdatePrepareStatus(roomPrepareMessage);
        }
    }

    /**
     * Makes selectedEntry the group entry and animates the other one out. When entry 1 is
     * selected, entry 2 plays push_down_out; otherwise entry 1 plays push_up_out.
     */
    public void onStartGroup(RoomEntryView selectedEntry) {
        mSelectedRoomEntry = selectedEntry;
        if (mRoomEntry1 == selectedEntry) {
            showStartGroupAnim(R.anim.push_down_out, mRoomEntry2, selectedEntry);
        } else {
            showStartGroupAnim(R.anim.push_up_out, mRoomEntry1, selectedEntry);
        }
    }

    /**
     * Expands view into group mode. When target is visible, target animates out and becomes GONE.
     * At the same time view's margin shrinks from 113 dp to 0 over 160 ms, then its container
     * grows from 227 dp to 318 dp over 120 ms, and only then are players shown and the show
     * animation played. When target is not visible, the container jumps straight to 318 dp.
     */
    public void showStartGroupAnim(int anim, final View target, final RoomEntryView view) {
        view.setVisibility(View.VISIBLE);
        if (target.getVisibility() == View.VISIBLE) {
            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), anim);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    target.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            target.startAnimation(animation);

            ValueAnimator animator = ValueAnimator.ofInt(WindowUtils.dp2Px(113), 0);
            animator.setInterpolator(new AccelerateInterpolator());
            animator.setDuration(160);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int margin = (int) animation.getAnimatedValue();
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
                    // Only the margin that is currently positive is animated; once neither is
                    // positive, both are held at zero.
                    if (lp.bottomMargin > 0) {
                        lp.bottomMargin = margin;
                    } else if (lp.topMargin > 0) {
                        lp.topMargin = margin;
                    } else {
                        lp.topMargin = 0;
                        lp.bottomMargin = 0;
                    }
                    view.setLayoutParams(lp);
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    ValueAnimator heightAnimator = ValueAnimator.ofInt(WindowUtils.dp2Px(227), WindowUtils.dp2Px(318));
                    heightAnimator.setInterpolator(new DecelerateInterpolator());
                    heightAnimator.setDuration(120);
                    heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int height = (int) animation.getAnimatedValue();
                            View container = view.findViewById(R.id.container);
                            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) container.getLayoutParams();
                            lp.height = height;
                            container.setLayoutParams(lp);
                        }
                    });
                    heightAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            view.showPlayers();
                            view.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.entry_show_anim));
                        }
                    });
                    heightAnimator.start();
                }
            });
            animator.start();
        } else {
            View container = view.findViewById(R.id.container);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) container.getLayoutParams();
            lp.height = WindowUtils.dp2Px(318);
            container.setLayoutParams(lp);
            view.showPlayers();

            view.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.entry_show_anim));
        }
    }

    /**
     * Starts RoomActivity with the area, its display name and the group id, then finishes this
     * lobby.
     */
    public void enterRoom(String area, int groupId) {
        RoomActivity.launch(getActivity(), area, GameUtils.getAreaName(area),groupId, 0);
        finish();
    }

    /**
     * Cleans up after super.finish. It releases both entries and clears the selection, so late
     * callbacks do nothing. It also cancels any pending reconnect, clears the reboot wait, removes
     * the socket listener and leaves the voice conference. It runs on the error, match-failure and
     * room-entry paths too.
     */
    @Override
    public void finish() {
        super.finish();
        mRoomEntry1.release();
        mRoomEntry2.release();
        mSelectedRoomEntry = null;
        removeDelayed(mDoConnectRunnable);
        mServerRebootMessage = null;
        MatchWebSocket.getInstance().setOnMessageListener(null);
        leaveVoiceChat();
    }

    @Override
    public void onBackPressed() {
        // In a group, the type 1013 message is sent before the socket is disconnected and
        // detached, so it goes out on the live connection.
        if(mGroupId > 0) {
            MatchWebSocket.getInstance().sendMessage(BaseMessage.create(1013));
            MatchWebSocket.getInstance().disconnect();
            MatchWebSocket.getInstance().detach();
        }

        // The entries animate out before the activity closes. With both visible, entry 1 plays
        // push_up_out, entry 2 plays push_down_out, and entry 2's animation end triggers the real
        // back press. With one visible, entry 1 plays push_down_out. The close button stays hidden
        // afterwards.
        if (mRoomEntry1.getVisibility() == View.VISIBLE) {
            ivClose.setVisibility(View.GONE);
            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_down_out);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    RoomEntryActivity.super.onBackPressed();
                    mRoomEntry1.setVisibility(View.GONE);
                    mRoomEntry2.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            if (mRoomEntry2.getVisibility() == View.VISIBLE) {
                mRoomEntry1.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out));
                mRoomEntry2.startAnimation(animation);
            } else {
                mRoomEntry1.startAnimation(animation);
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Ignores the requested animations and always passes 0, 0, so every transition requested on
     * this activity runs without animation.
     */
    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        super.overridePendingTransition(0, 0);
    }

    @Override
    protected boolean isNeedHideStatusBar() {
        return true;
    }

    @Override
    protected boolean isNeedHideNavigationBar() {
        return false;
    }

    /**
     * Unregisters both local receivers that initData registered.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(AppUtils.getInstance().getAppContext()).unregisterReceiver(mNetworkChangedReceiver);
        LocalBroadcastManager.getInstance(AppUtils.getInstance().getAppContext()).unregisterReceiver(mNewGroupInviteReceiver);
    }

    /**
     * Convenience overloads; each fills the unused arguments with 0 or null and calls the
     * five-argument launch.
     */
    public static void launch(Context context, String area) {
        launch(context, 0, null, area, null);
    }
    public static void launch(Context context, String area, String from) {
        launch(context, 0, null, area, from);
    }

    public static void launch(Context context, int groupId, String area) {
        launch(context, groupId, null, area, null);
    }

    public static void launch(Context context, PrivateRoomInfoMessage roomInfo, String area) {
        launch(context, 0, roomInfo, area, null);
    }

    /**
     * Writes the extras that initData reads. area must be non-null, or the new activity finishes
     * at once. When the caller is an Activity, its transition is also turned off.
     */
    public static void launch(Context context, int groupId, PrivateRoomInfoMessage roomInfo, String area, String from) {
        Intent i = new Intent();
        i.setClass(context, RoomEntryActivity.class);
        i.putExtra("room_info", roomInfo);
        i.putExtra("area", area);
        i.putExtra("roomId", groupId);
        i.putExtra("from", from);
        context.startActivity(i);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(0, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUEST_CODE_SELECT_FRIENDS && resultCode == Activity.RESULT_OK){
            final SelectUsers users = (SelectUsers) data.getSerializableExtra("users");
            inviteUser(users.users);
        }
    }

    /**
     * Joins the user ids with commas and drops the trailing comma, so ids 12 and 34 give "12,34".
     * An empty list sends nothing, which also keeps deleteCharAt away from an empty builder. The
     * request is tagged "invite_user". Its parameters are read only when HttpClient calls
     * getParams, so they show the group and entry at that moment. A failure only closes the
     * dialog.
     */
    private void inviteUser(List<WUser> users){
        if(!users.isEmpty()){
            StringBuilder builder = new StringBuilder();
            for(WUser user : users){
                builder.append(user.id).append(',');
            }
            builder.deleteCharAt(builder.length() - 1);
            final String uids = builder.toString();
            showSavingDialog("正在邀请");
            HttpClient.getInstance().post(UrlConfig.GROUP_INVITE_USER, new WerewolfHttpCallback() {
                @Override
                public Map<String, String> getParams() {
                    final String gameType = mSelectedRoomEntry != null ? mSelectedRoomEntry.getArea() : mArea;
                    Map<String, String> params = new HashMap<>();
                    params.put("userids", uids);
                    params.put("group_id", String.valueOf(mGroupId));
                    params.put("game_type", gameType);
                    return params;
                }

                @Override
                public void onSuccess(qsbk.app.core.a.b.BaseResponse response) {
                    ToastQueue.show("已发送邀请，请耐心等待玩家进房");
                    hideSavingDialog();
                }

                @Override
                public void onFailed(int code, String msg) {
                    hideSavingDialog();
                }
            }, "invite_user");
        }
    }

    /**
     * Registers the voice engine callbacks. Event 3 sets mVoiceInRoom. Events 5 and 6 and any
     * unlisted event clear it, and 6 also shows a toast; 8 is only logged. Member lists and
     * microphone state changes are passed to the selected entry through postDelayed and dropped
     * when no entry is selected. The last three calls set engine options once the callback is in
     * place.
     */
    private void setVoiceChatListener(){
        api.SetCallback(new YouMeCallBackInterface()
        {
            @Override
            public void onInitEvent(int eventType, int error)
            {
                if(eventType == 0)//初始化成功
                {
                    qsbk.app.core.utils.LogUtils.d("YoumeAndroid", "初始化成功");
                }
                else {
                    qsbk.app.core.utils.LogUtils.e("YoumeAndroid","初始化失败, error code:"+ error);
                }
            }

            @Override
            public void onCallEvent(int eventType, int error)
            {
                if(eventType == 3)//进入房间回调
                {
                    qsbk.app.core.utils.LogUtils.d("YoumeAndroid", "进入房间成功");
                    mVoiceInRoom = true;
                } else if(eventType == 6)
                {
                    qsbk.app.core.utils.LogUtils.e("YoumeAndroid", "进入房间失败, error code:"+error);
                    mVoiceInRoom = false;
                    ToastQueue.show("语音引擎初始化失败！");
                }else if(eventType == 5)//离开房间回调
                {
                    qsbk.app.core.utils.LogUtils.d("YoumeAndroid", "离开房间成功, error code:"+error);
                    mVoiceInRoom = false;
                }
                else if(eventType == 8)//背景音乐播放结束
                {
                    qsbk.app.core.utils.LogUtils.d("YoumeAndroid", "背景音乐播放结束, error code:"+error);
                }
                else
                {
                    qsbk.app.core.utils.LogUtils.e("YoumeAndroid", "其他事件类型" + eventType +", error code:"+ error);
                    mVoiceInRoom = false;
                }
            }

            @Override
            public void OnMemberChangeMsg(final String[] memberIds)
            {
                qsbk.app.core.utils.LogUtils.d("YoumeAndroid", "会议成员有：");
                for(int i = 0; i < memberIds.length; ++i)
                {
                    qsbk.app.core.utils.LogUtils.d("YoumeAndroid", memberIds[i]);
                }
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(mSelectedRoomEntry != null) {
                            mSelectedRoomEntry.showPlayerVoiceSpeaking(memberIds);
                        }
                    }
                });
            }

            @Override
            public void OnCommonEventStatus(int eventType, String userID, int param)
            {
                switch (eventType)
                {
                    case 0://其他用户麦克风开关状态
                    {
                        qsbk.app.core.utils.LogUtils.d("YoumeAndroid", userID+":麦克风 "+ (param == 0?"开":"关"));
                        // A param of 0 is passed as speaking true, the same value the log line
                        // labels as open.
                        showPlayerVoiceSpeaking(userID, param == 0);
                    }
                    break;
                    case 1://其他用户扬声器开关状态
                    {
                        qsbk.app.core.utils.LogUtils.d("YoumeAndroid", userID+":扬声器 "+ (param == 0?"开":"关"));
                    }
                    break;
                    case 2://我被其他用户开关麦克风
                    {
                        qsbk.app.core.utils.LogUtils.d("YoumeAndroid", "我被"+userID+ (param == 0?"开":"关")+"麦克风");
                    }
                    break;
                    case 3://我被其他用户开关扬声器
                    {
                        qsbk.app.core.utils.LogUtils.d("YoumeAndroid", "我被"+userID+ (param == 0?"开":"关")+"扬声器");
                    }
                    break;

                    case 4://我被其他用户屏蔽或取消屏蔽
                    {
                        qsbk.app.core.utils.LogUtils.d("YoumeAndroid", "我被"+userID+ (param == 0?"取消":"")+"屏蔽 ");
                    }
                    break;
                    case 5://其他麦克风状态
                    {
                        qsbk.app.core.utils.LogUtils.d("YoumeAndroid", userID+":麦克风 others "+ (param == 0?"开":"关"));
                    }
                    break;
                    case 6://麦克风音量
                    {
                        qsbk.app.core.utils.LogUtils.d("YoumeAndroid", userID+":麦克风 音量"+ param);
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }
                    break;
                }
            }

            @Override
            public void OnRequestRestApi(String strQuery) {

            }
        });
        api.setMicLevelCallback(100);
        api.setVolume(100);
        api.setServerRegion(0);
    }

    /**
     * Passes one member's speaking state to the selected entry through postDelayed, and skips it
     * when no entry is selected at run time.
     */
    private void showPlayerVoiceSpeaking(final String userID, final boolean speaking) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mSelectedRoomEntry != null){
                    mSelectedRoomEntry.showPlayerVoiceSpeaking(userID, speaking);
                }
            }
        });
    }

    /**
     * Runs only when in a group. It mutes the microphone first, then leaves the conference whose
     * id is the group id as text, so group 42 leaves "42".
     */
    private void leaveVoiceChat() {
        if(mGroupId > 0) {
            api.setMicrophoneMute(true);
            api.leaveConference(String.valueOf(mGroupId));
        }
    }
}
