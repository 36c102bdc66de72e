/*
 * Runs the matchmaking screen: it shows a searching view with a looping wolf animation, shuffled
 * tips and a waiting-time estimate, then connects MatchWebSocket and, once a ping succeeds, either
 * starts a random match in an area or joins a group. Every message the MatchWebSocket listener
 * receives goes through handleMessage, which dispatches on the numeric message type. A random
 * match success closes MatchWebSocket and opens WerewolfWebSocket for the room. Both the random
 * and the group path then show the ready view, whose seats live in mPlayers and whose ready marks
 * live in mReadyMap. A game start hands the seats to the host RoomActivity, while a ready timeout
 * for a ready player sends the screen back to searching. The waiting estimate and the ready
 * countdown share one mCountDownTimer, so starting either one cancels the other; dropped
 * connections are retried through mDoConnectRunnable with a growing delay.
 */
package qsbk.app.werewolf.ui.room;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.utils.NetworkUtils;
import qsbk.app.core.utils.websocket.BaseWebSocket;
import qsbk.app.core.widget.FrameAnimationView;
import qsbk.app.werewolf.R;
import qsbk.app.werewolf.a.MatchPlayerAdapter;
import qsbk.app.werewolf.b.MatchForbiddenDialog;
import qsbk.app.werewolf.model.AssignRoleMessage;
import qsbk.app.werewolf.model.BaseMessage;
import qsbk.app.werewolf.model.CountDownMessage;
import qsbk.app.werewolf.model.EnterMessage;
import qsbk.app.werewolf.model.ErrorMessage;
import qsbk.app.werewolf.model.ForbiddenMessage;
import qsbk.app.werewolf.model.GameStartMessage;
import qsbk.app.werewolf.model.ImageRecoveryMessage;
import qsbk.app.werewolf.model.MatchPrepareMessage;
import qsbk.app.werewolf.model.MatchProgressMessage;
import qsbk.app.werewolf.model.MatchResultMessage;
import qsbk.app.werewolf.model.Message;
import qsbk.app.werewolf.model.Player;
import qsbk.app.werewolf.model.PrivateRoomInfoMessage;
import qsbk.app.werewolf.model.PrivateRoomJoinMessage;
import qsbk.app.werewolf.model.PrivateRoomPrepareMessage;
import qsbk.app.werewolf.model.PrivateRoomUser;
import qsbk.app.werewolf.model.ServerRebootMessage;
import qsbk.app.werewolf.model.Template;
import qsbk.app.werewolf.model.VoteMessage;
import qsbk.app.werewolf.model.VoteMsg;
import qsbk.app.werewolf.ui.SplashActivity;
import qsbk.app.werewolf.utils.GameUtils;
import qsbk.app.werewolf.utils.FontUtils;
import qsbk.app.werewolf.utils.GameRecoveryUtils;
import qsbk.app.werewolf.utils.MatchWebSocket;
import qsbk.app.werewolf.utils.PrePingManager;
import qsbk.app.werewolf.utils.ThemeUtils;
import qsbk.app.werewolf.utils.WerewolfUtils;
import qsbk.app.werewolf.utils.WerewolfWebSocket;
import qsbk.app.werewolf.widget.MarqueeTextSwitcher;
import qsbk.app.werewolf.widget.SpaceItemDecoration;

/**
 * Waiting screen for a match, then the ready check before a game. roomId > 0 in the arguments
 * selects group mode, which joins that group over MatchWebSocket; otherwise it runs a random match
 * in mArea. Once a room is found, messages come over WerewolfWebSocket.
 */
public class MatchFragment extends BaseRoomFragment implements View.OnClickListener, MatchForbiddenDialog.CountDownFinishListener {
    /**
     * Group id: it comes from the "roomId" argument or from the groupId of a type 1025 message. It
     * is sent with PrivateRoomJoinMessage and MatchPrepareMessage.
     */
    private int mRoomId;
    private TextView mMatchSuccessTips;
    private TextView mMatchProgress;
    private TextView mMatchCountDown;
    private RecyclerView mMatchPlayersView;
    private Button mMatchButton;
    private Button mCancelButton;
    private MatchPlayerAdapter mAdapter;
    /**
     * Number of seats, taken from the size of a match result, a group room message or a recovered
     * user list. It stays 0 until one of those arrives, so the adapter starts with no seats.
     */
    private int mPlayerCount;
    /**
     * Chooses the group path over the random one in pingAndStartMatch, doMatchPrepare and
     * doCancelMatch. It is set from mRoomId > 0 and forced true by a type 1025 message.
     */
    private boolean mFromGroupMatch;

    private View llProgress;
    private TextView mSearchPlayersText;
    private TextView mAreaText;
    private TextView tvCountDown;
    private TextView tvWaitingTime;
    private MarqueeTextSwitcher mMarqueeTextSwitcher;
    private FrameAnimationView mIvSearchView;

    /**
     * Seats indexed by seat number minus one, with null for an empty seat. It is nulled in
     * onDestroy so that handleMessage drops late messages.
     */
    private ArrayList<Player> mPlayers = new ArrayList<>();
    /**
     * Ready marks. In random mode the key is the seat number (type 37); in group mode it is the
     * user id (type 1027). Its size is the ready count shown as progress, so a repeated mark for
     * the same key is not counted twice.
     */
    private Map<Long, Boolean> mReadyMap = new HashMap<>();
    /**
     * Backoff step for doConnect. It is capped at 5, so the default retry delay grows as 1000,
     * 2000 and so on up to 5000 ms, and it is reset to 0 when the network returns or the user
     * retries by hand.
     */
    private int mRetryCount = 0;
    /**
     * Default area code, used when the arguments carry no "area". A match result that names
     * another area replaces it.
     */
    private String mArea = "N";
    /**
     * Evaluated at construction from the default mArea, so it describes the default area unless
     * the "areaDesc" argument overrides it.
     */
    private String mAreaDesc = GameUtils.getAreaName(mArea);
    /**
     * Length in seconds of the current ready countdown. startCountDown compares ticks against it
     * to decide when to vibrate.
     */
    private long mStartGameCountDown;
    private View rlMatch;
    /**
     * Tip text from the last type 1009 progress message. doGameReady shows it above the seats, or
     * hides the tip view when it is empty.
     */
    private String mMatchTipString;
    /**
     * Set while the server has announced a reboot (type 1010). While it is non-null, onError does
     * not reconnect and a code 1000 close does not quit, because the reboot handler has already
     * scheduled a delayed reconnect. onConnect clears it.
     */
    private ServerRebootMessage mServerRebootMessage;
    private AnimatorSet mAnimatorSet = null;
    /**
     * Waiting estimate in seconds. It starts at 40 or 60 depending on the area, is replaced by the
     * server value of type 1028 and grows by 10 each time it runs out.
     */
    private long mLastPossibleRemainMatchTime = 40L;
    /**
     * Set by onCountDownFinish just before the forbidden dialog closes. The dismiss listener
     * finishes the screen only when it is still false.
     */
    private boolean mCountDownFinish = false;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_match;
    }

    @Override
    protected void initView() {
        super.initView();
        rlMatch = findViewById(R.id.rl_match);
        mMatchSuccessTips = (TextView) findViewById(R.id.match_success_tips);
        mMatchProgress = (TextView) findViewById(R.id.match_progress);
        mMatchCountDown = (TextView) findViewById(R.id.match_count_down);
        mMatchPlayersView = (RecyclerView) findViewById(R.id.match_players);
        // Seats are laid out four per row.
        mMatchPlayersView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        mMatchPlayersView.addItemDecoration(new SpaceItemDecoration(false));
        mMatchButton = (Button) findViewById(R.id.match_btn);
        mMatchButton.setTypeface(FontUtils.getMFTongXinFont());
        mMatchButton.setOnClickListener(this);
        mCancelButton = (Button) findViewById(R.id.cancel_btn);
        mCancelButton.setTypeface(FontUtils.getMFTongXinFont());
        mCancelButton.setOnClickListener(this);

        llProgress = findViewById(R.id.ll_progress);
        mSearchPlayersText = (TextView) findViewById(R.id.tv_search_players);
        mSearchPlayersText.setTypeface(FontUtils.getMFTongXinFont());
        mAreaText = (TextView) findViewById(R.id.tv_area);
        mAreaText.setTypeface(FontUtils.getMFTongXinFont());
        tvCountDown = (TextView) findViewById(R.id.tv_count_down);
        tvWaitingTime = (TextView) findViewById(R.id.tv_waiting_time);
        mMarqueeTextSwitcher = (MarqueeTextSwitcher) findViewById(R.id.marqueeText);
        mIvSearchView = (FrameAnimationView) findViewById(R.id.iv_search);
    }

    @Override
    protected void initData() {
        super.initData();
        // The screen always opens in the searching state. The ready view is shown only after a
        // match or group result.
        llProgress.setVisibility(View.VISIBLE);
        rlMatch.setVisibility(View.GONE);
        playWolfAnim();
        List<String> list = Arrays.asList(getActivity().getApplicationContext().getResources().getStringArray(
            R.array.waiting_tips));
        // The tip order is random on each open. Arrays.asList returns a fixed-size list, which
        // still allows the in-place shuffle.
        Collections.shuffle(list);
        mMarqueeTextSwitcher.setData(list);

        Bundle args = getArguments();
        if (args != null) {
            mArea = args.getString("area", mArea);
            mAreaDesc = args.getString("areaDesc", mAreaDesc);
            mRoomId = args.getInt("roomId", 0);
        }
        // A positive roomId from the arguments means group mode. The default 0 means a random
        // match.
        mFromGroupMatch = mRoomId > 0;

        // The estimate starts counting before any connection exists, so the user sees a timer at
        // once.
        initPossibleRemainMatchTime();
        startPossibleRemainMatchTime(mLastPossibleRemainMatchTime);

        if (!TextUtils.isEmpty(mAreaDesc)) {
            mAreaText.setText(mAreaDesc);
        } else {
            mAreaText.setText(GameUtils.getAreaName(mArea));
        }
        // Built with an empty seat list and mPlayerCount 0. connectRoom, doGroupMatchSuccess and
        // doImageRecovery later replace the data through setData.
        mAdapter = new MatchPlayerAdapter(this, mPlayers, mReadyMap, mPlayerCount);
        mMatchPlayersView.setAdapter(mAdapter);
        MatchWebSocket.getInstance().connect();
        MatchWebSocket.getInstance().setOnMessageListener(new BaseWebSocket.OnMessageListener() {
            @Override
            public void onReceiveMessage(Object message) {
                BaseMessage msg = (BaseMessage) message;
                if (msg != null) {
                    MatchFragment.this.handleMessage(msg);
                }
            }

            @Override
            public void onConnect() {
                hideNetworkNotWell();
                mServerRebootMessage = null;
                // A connect that arrives after the activity has started finishing does not start a
                // match.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    pingAndStartMatch();
                }
            }

            @Override
            public void onDisconnect(int code, String reason) {
                LogUtils.d("room", String.format("%s, %s, %s", code, reason, mServerRebootMessage));
                // Code 403 sends the user back to the splash screen with a token-expired toast
                // before quitting.
                if (code == 403) {
                    SplashActivity.launch(getActivity());
                    qsbk.app.werewolf.utils.ToastQueue.show(R.string.token_expired);
                    normalQuit();
                } else if (code == 401 || code == 404 || code == 405 || code == 406) {
                    qsbk.app.werewolf.utils.ToastQueue.show(TextUtils.isEmpty(reason) ? getString(R.string.token_expired) : reason);
                    normalQuit();
                } else if (code == 1000) {
                    MatchWebSocket.getInstance().disconnect();
                    if (mServerRebootMessage == null) {
                        normalQuit();
                    }
                } else {
                    // Any other close code is handled like a socket error, which reconnects with
                    // backoff.
                    onError(null);
                }
            }

            @Override
            public void onError(Exception error) {
                showNetworkNotWell();
                // Cancels whichever timer is running, the estimate or the ready countdown, because
                // both use mCountDownTimer.
                doCancelCountDownTimer();
                if (mServerRebootMessage == null) {
                    doConnect();
                }
            }
        });
        // The game socket is closed while searching. It is reopened only by connectRoom or
        // doMatchPrepare.
        WerewolfWebSocket.getInstance().disconnect();
        // When the shared MatchWebSocket is already connected, onConnect may not fire again, so a
        // random match is started here directly.
        if (MatchWebSocket.getInstance().isConnected() && !mFromGroupMatch) {
            pingAndStartMatch();
        }
    }

    /**
     * Resets the estimate to 40 seconds for areas that GameUtils.isHappyArea accepts and to 60
     * seconds for all others.
     */
    public void initPossibleRemainMatchTime(){
        mLastPossibleRemainMatchTime = 40L;
        if (!GameUtils.isHappyArea(mArea)) {
            mLastPossibleRemainMatchTime = 60L;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mNeedShowFlowWindow = true;
        qsbk.app.werewolf.utils.AccountManager.getInstance().setInGame(true);
        // A MatchWebSocket that was disconnected on purpose is left alone here, as connectRoom and
        // enterRoom do. Only a dropped connection is retried.
        if (!MatchWebSocket.getInstance().isConnected() && !MatchWebSocket.getInstance().isDisconnected()) {
            showNetworkNotWell();
            WerewolfWebSocket.getInstance().disconnect();
            if (!MatchWebSocket.getInstance().isConnecting()) {
                MatchWebSocket.getInstance().connect();
            }
        }
    }

    @Override
    protected void showNetworkNotWell() {
        // The warning is re-checked after 2000 ms, so a short reconnect does not flash it. It shows
        // if MatchWebSocket is neither connected nor disconnected, or if it is disconnected and
        // WerewolfWebSocket is not connected.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if ((!MatchWebSocket.getInstance().isConnected() && !MatchWebSocket.getInstance().isDisconnected()) ||
                    (MatchWebSocket.getInstance().isDisconnected() && !WerewolfWebSocket.getInstance().isConnected() )) {
                    MatchFragment.super.showNetworkNotWell();
                }
            }
        }, 2000);
    }

    /**
     * Shows the forbidden dialog for a ForbiddenMessage. Closing it before its countdown ends
     * finishes the screen; if the countdown ends first, onCountDownFinish sets mCountDownFinish
     * and matching restarts.
     */
    private void doForbidden(ForbiddenMessage message) {
        // Reset for each new dialog, so a finished countdown from an earlier ban cannot keep this
        // dialog from finishing the screen.
        mCountDownFinish = false;
        MatchForbiddenDialog dialog = (MatchForbiddenDialog) onInfoConfirm(message, MatchForbiddenDialog.class);
        if (dialog != null) {
            dialog.setCountDownFinishListener(this);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (!mCountDownFinish) {
                        finish();
                    }
                }
            });
        }
    }

    /**
     * Posts notification id 12001, which onDestroy cancels. Tapping it brings RoomActivity to the
     * front.
     */
    private void sendNotification() {
        Intent intent = new Intent(getContext(), RoomActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        qsbk.app.werewolf.utils.NotificationUtils.notification(qsbk.app.core.utils.AppUtils.getInstance().getAppContext(), intent, "匹配成功", "匹配成功啦，点击立即准备", 12001);
    }

    /**
     * Pings first and sends nothing when the server is unreachable. On success the int[] ping
     * result goes with either the random match request or the group join message.
     */
    private void pingAndStartMatch() {
        PrePingManager.getInstance().ping(new PrePingManager.PingCallback() {
            @Override
            public void onValue(boolean reachable, int[] data) {
                if (!reachable) {
                    showNetworkNotWell();
                } else {
                    hideNetworkNotWell();
                    if (!mFromGroupMatch) {
                        MatchWebSocket.getInstance().startMatch(mArea, data);
                    } else {
                        MatchWebSocket.getInstance().sendMessage(PrivateRoomJoinMessage.create(mRoomId, data));
                    }
                }
            }
        });
    }

    private void doConnect() {
        doConnect(0);
    }

    /**
     * A delay of -1 schedules nothing. A delay of 0 or less uses the backoff: after three failures
     * mRetryCount is 3, so the next try runs in 3000 ms. A positive delay is used as given, for
     * example 5 s from a reboot message becomes 5000 ms, and it still advances the backoff count.
     */
    private void doConnect(long delay) {
        if (delay != -1) {
            if (mRetryCount < 5) {
                mRetryCount++;
            }
            postDelayed(mDoConnectRunnable, (int) (delay <= 0 ? mRetryCount * 1000 : delay));
        }
    }

    @Override
    protected void onNetworkConnected() {
        super.onNetworkConnected();
        // When the network comes back, the backoff restarts so the first retry runs after 1000 ms.
        mRetryCount = 0;
        doConnect();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.match_btn:
                doMatchPrepare();
                break;
            case R.id.cancel_btn:
                doCancelMatch();
                break;
        }
    }

    /**
     * Sends this player's ready signal. In random mode it goes as a ready vote over
     * WerewolfWebSocket; in group mode it goes as MatchPrepareMessage over MatchWebSocket. If the
     * needed socket is down but the network is up, it reconnects and asks the user to tap again.
     */
    public void doMatchPrepare() {
        if (!mFromGroupMatch) {
            if (WerewolfWebSocket.getInstance().isConnected()) {
                WerewolfWebSocket.getInstance().sendMessage(VoteMsg.createGameReadyMessage(0));
            } else if (NetworkUtils.getInstance().isNetworkAvailable()) {
                mRetryCount = 0;
                WerewolfWebSocket.getInstance().disconnect();
                // Reconnects to the room id WerewolfWebSocket last used, which is the room that
                // connectRoom opened.
                WerewolfWebSocket.getInstance().connect(WerewolfWebSocket.getInstance().getRoomId());
                qsbk.app.werewolf.utils.ToastQueue.show("正在拼命连接游戏，请稍候重试");
            } else {
                qsbk.app.werewolf.utils.ToastQueue.show(R.string.net_state_error);
            }
        } else {
            if (MatchWebSocket.getInstance().isConnected()) {
                MatchWebSocket.getInstance().sendMessage(MatchPrepareMessage.create(mRoomId));
            } else if (NetworkUtils.getInstance().isNetworkAvailable()) {
                mRetryCount = 0;
                MatchWebSocket.getInstance().disconnect();
                MatchWebSocket.getInstance().connect();
                qsbk.app.werewolf.utils.ToastQueue.show("正在拼命连接游戏，请稍候重试");
            } else {
                qsbk.app.werewolf.utils.ToastQueue.show(R.string.net_state_error);
            }
        }
    }

    /**
     * Leaves matching. mNeedShowFlowWindow is cleared first in both paths.
     */
    private void doCancelMatch() {
        mNeedShowFlowWindow = false;
        if (mFromGroupMatch) {
            if (NetworkUtils.getInstance().isNetworkAvailable() && MatchWebSocket.getInstance().isConnected()) {
                // In group mode, leaving is a type 1023 request. The screen closes only when the
                // server answers with 1015 or 1024, which doCancelGroupMatch handles; without a
                // connection it quits at once.
                MatchWebSocket.getInstance().sendMessage(BaseMessage.create(1023));
            } else {
                normalQuit();
            }
        } else {
            MatchWebSocket.getInstance().cancelMatch();
            MatchWebSocket.getInstance().disconnect();
            MatchWebSocket.getInstance().detach();
            normalQuit();
        }
    }

    /**
     * Called after a random match succeeds. It moves to the ready view with empty seats and
     * switches from MatchWebSocket to the room's WerewolfWebSocket.
     */
    private void connectRoom(int roomId) {
        // The pending reconnect is removed so MatchWebSocket is not reopened after the hand-off to
        // WerewolfWebSocket.
        removeDelayed(mDoConnectRunnable);

        llProgress.setVisibility(View.GONE);
        rlMatch.setVisibility(View.VISIBLE);
        stopWolfAnim();

        if (mPlayers == null) {
            mPlayers = new ArrayList<>();
        } else {
            mPlayers.clear();
        }
        if (mReadyMap == null) {
            mReadyMap = new HashMap<>();
        } else {
            mReadyMap.clear();
        }
        // Fills one null placeholder per seat so updateSeat can set seats by index. For example,
        // mPlayerCount 12 gives 12 nulls.
        for (int i = 0; i < mPlayerCount; ++i) {
            mPlayers.add(null);
        }

        mAdapter.setData(mPlayers, mReadyMap, mPlayerCount);
        // The match socket is closed before the room socket opens, so only one of the two is
        // connected afterwards.
        MatchWebSocket.getInstance().disconnect();
        WerewolfWebSocket.getInstance().connect(roomId);
    }

    @Override
    public void onDestroy() {
        // Cancels the match notification by the same id 12001 that sendNotification uses.
        NotificationManager notificationManager = (NotificationManager) qsbk.app.core.utils.AppUtils.getInstance()
            .getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(12001);
        qsbk.app.werewolf.utils.AccountManager.getInstance().setInGame(false);
        super.onDestroy();
        clearAnim();
        if (mIvSearchView != null) {
            mIvSearchView.release();
        }
        mServerRebootMessage = null;
        // Nulling both collections makes handleMessage ignore any message that arrives after
        // destruction.
        mReadyMap.clear();
        mReadyMap = null;
        mPlayers = null;
    }

    @Override
    protected void handleMessage(BaseMessage msg) {
        super.handleMessage(msg);
        // Messages that arrive after onDestroy are dropped here, after the base class has seen
        // them.
        if (mPlayers == null || mReadyMap == null) {
            return;
        }
        LogUtils.d("room", "match websocket handle message " + msg.type);
        switch (msg.type) {
            // Types 1 and 2 both go to updateSeat. Only type 1 carries the user; type 2 only sets
            // the seat number.
            case 1:
                updateSeat((Message) msg);
                break;
            case 2:
                updateSeat((Message) msg);
                break;
            case 35:
                doGameReady(((CountDownMessage) msg).count);
                break;
            case 37:
                doUpdateReadyOntime((VoteMessage) msg);
                break;
            // A ready timeout from either the room (34) or the match server (1022) goes to the
            // same handler.
            case 34:
            case 1022:
                doReadyTimeout();
                break;
            case 30:
                enterRoom((GameStartMessage) msg);
                break;
            case 1017:
                doError((ErrorMessage) msg);
                break;
            case 52:
                doImageRecovery((ImageRecoveryMessage) msg);
                break;
            case 1009:
                doMatchProgress((MatchProgressMessage) msg);
                break;
            case 1005:
                doMatchFailure((MatchResultMessage) msg);
                break;
            case 1004:
                doMatchSuccess((MatchResultMessage) msg);
                break;
            case 1006:
                break;
            // The server announces a reboot and gives a reconnect delay in seconds, which is
            // converted to milliseconds for doConnect.
            case 1010:
                mServerRebootMessage = (ServerRebootMessage) msg;
                doConnect(mServerRebootMessage.delayConnectInSeconds * 1000);
                break;
            case 1011:
                doForbidden((ForbiddenMessage) msg);
                break;
            // Type 1007 returns the user to the splash screen and closes this one.
            case 1007:
                SplashActivity.launch(getActivity());
                normalQuit();
                break;
            case 1025:
                doGroupMatchSuccess(msg);
                break;
            case 1027:
                doUpdateMatchPrepareOntime(msg);
                break;
            case 1015:
            case 1024:
                doCancelGroupMatch(msg);
                break;
            // The server sends its own estimate, which replaces the local one and restarts the
            // timer from it.
            case 1028:
                mLastPossibleRemainMatchTime = ((CountDownMessage) msg).count;
                tvWaitingTime.setText(getString(R.string.match_waiting_time, mLastPossibleRemainMatchTime));
                startPossibleRemainMatchTime(mLastPossibleRemainMatchTime);
                break;
            default:
                LogUtils.d("room", "match unknow websocket message " + msg.type);
                break;
        }
    }

    /**
     * Switches to the ready view. It plays the match sound, vibrates, pulses the ready button and
     * starts a countdown of time seconds. Starting the countdown cancels the estimate timer
     * because they share mCountDownTimer.
     */
    private void doGameReady(int time) {
        playAloneMusic(R.raw.matchsuccess);
        vibrate();

        setAnimatorSet();

        llProgress.setVisibility(View.GONE);
        rlMatch.setVisibility(View.VISIBLE);
        stopWolfAnim();

        if (!TextUtils.isEmpty(mMatchTipString)) {
            mMatchSuccessTips.setText(mMatchTipString);
            mMatchSuccessTips.setVisibility(View.VISIBLE);
        } else {
            mMatchSuccessTips.setVisibility(View.INVISIBLE);
        }
        mStartGameCountDown = time;
        startCountDown(mStartGameCountDown);
    }

    private void doMatchProgress(MatchProgressMessage msg) {
        mMatchTipString = msg.message;
        setMatchingProgress(msg.roomCurSize, msg.roomSize);
    }

    /**
     * Closes the match socket, shows the server message or a default text, and quits.
     */
    private void doMatchFailure(MatchResultMessage msg) {
        MatchWebSocket.getInstance().disconnect();
        String message = msg.message;
        qsbk.app.werewolf.utils.ToastQueue.show(TextUtils.isEmpty(message) ? "匹配失败" : message);
        normalQuit();
    }

    private void doMatchSuccess(MatchResultMessage msg) {
        String areaName = msg.area;
        mPlayerCount = msg.size;
        if (!TextUtils.isEmpty(areaName)) {
            // The server may place the player in another area than the one requested. In that case
            // the theme follows the new area.
            boolean areaChanged = !TextUtils.equals(areaName, mArea);
            if (areaChanged) {
                mArea = areaName;
                ThemeUtils.setTheme(mArea);
            }
        }
        // A notification is posted only when the app is in the background.
        if (WerewolfUtils.isBackground(getContext())) {
            sendNotification();
        }
        setMatchProgress(0, mPlayerCount);
        connectRoom(msg.roomId);
    }

    /**
     * Handles the group's ready phase over MatchWebSocket. The group id and seat count come from
     * the message, and the seats are filled in the order of its user list.
     */
    private void doGroupMatchSuccess(BaseMessage msg) {
        mFromGroupMatch = true;
        PrivateRoomInfoMessage groupMsg = (PrivateRoomInfoMessage) msg;
        mPlayerCount = groupMsg.size;
        mRoomId = groupMsg.groupId;
        if (WerewolfUtils.isBackground(getContext())) {
            sendNotification();
        }

        llProgress.setVisibility(View.GONE);
        rlMatch.setVisibility(View.VISIBLE);
        stopWolfAnim();
        setMatchProgress(0, mPlayerCount);
        // The ready countdown starts before the seats are filled, and the seats are then rebuilt
        // from the message users.
        doGameReady(groupMsg.count);

        if (mPlayers == null) {
            mPlayers = new ArrayList<>();
        } else {
            mPlayers.clear();
        }
        if (mReadyMap == null) {
            mReadyMap = new HashMap<>();
        } else {
            mReadyMap.clear();
        }
        for (int i = 0; i < mPlayerCount; ++i) {
            mPlayers.add(null);
        }

        String avatarTemplate = null;
        Template template = groupMsg.template;
        if (template != null) {
            avatarTemplate = template.avatar;
        }
        // The users list must not be longer than size, because set(i) needs an existing
        // placeholder.
        for (int i = 0, size = groupMsg.users.size(); i < size; ++i) {
            PrivateRoomUser user = groupMsg.users.get(i);
            // A relative avatar is put into the template in place of "$". For example, template
            // "a/$.png" with avatar "b" gives "a/b.png"; avatars that already start with "http"
            // are kept.
            if (!TextUtils.isEmpty(avatarTemplate) && !user.avatar.startsWith("http")) {
                user.avatar = avatarTemplate.replace("$", user.avatar);
            }

            Player player = user.convert();
            mPlayers.set(i, player);
            if (player.isYou) {
                mPlayerMe = player;
            }
        }
        mAdapter.setData(mPlayers, mReadyMap, mPlayerCount);
    }

    /**
     * The server ended the group match: this screen closes and the room entry screen opens with
     * the returned room info and the current area.
     */
    private void doCancelGroupMatch(BaseMessage msg) {
        PrivateRoomInfoMessage message = (PrivateRoomInfoMessage) msg;
        normalQuit();
        RoomEntryActivity.launch(getContext(), message, mArea);
    }

    /**
     * Handles the end of the ready phase without a game start. A player who marked ready goes back
     * to searching; anyone else leaves.
     */
    private void doReadyTimeout() {
        // The ready check tries both key kinds, the seat number used in random mode and the user
        // id used in group mode. containsKey guards the unboxing of get.
        if (mPlayerMe != null && ((mReadyMap.containsKey((long) mPlayerMe.number) && mReadyMap.get((long) mPlayerMe.number))
            || (mReadyMap.containsKey(mPlayerMe.getUserId()) && mReadyMap.get(mPlayerMe.getUserId())))) {
            setMatchProgress(0, 0);
            setMatchingProgress(0, 0);
            llProgress.setVisibility(View.VISIBLE);
            playWolfAnim();
            rlMatch.setVisibility(View.GONE);
            clearAnim();

            // The ready button is restored to its enabled state for the next match.
            mMatchButton.setText("准备开始");
            mMatchButton.setEnabled(true);
            mMatchButton.setBackgroundResource(R.drawable.bg_btn_red);
            // Closes the room socket and clears the cached ping result before searching again.
            WerewolfWebSocket.getInstance().disconnect();
            PrePingManager.getInstance().clearPing();

            LogUtils.d("room", "ready timeout");

            // A disconnected MatchWebSocket is reconnected after 1 s, and its onConnect restarts
            // the match. If MatchWebSocket is still connected, only the waiting estimate restarts.
            if (!MatchWebSocket.getInstance().isConnected()) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.d("room", "ready connect logical node");
                        MatchWebSocket.getInstance().connect();
                    }
                }, 1000);
            }else{
                startPossibleRemainMatchTime(mLastPossibleRemainMatchTime);
            }
        } else {
            normalQuit();
        }
    }

    /**
     * Counts the estimate down on the waiting line. The extra 500 ms makes the first tick show the
     * full value: 40 s runs as 40500 ms and the first tick shows 40.
     */
    private void startPossibleRemainMatchTime(long count) {
        doCancelCountDownTimer();
        mCountDownTimer = new CountDownTimer((count * 1000) + 500, 500) {

            @Override
            public void onTick(long millisUntilFinished) {
                long secondLeft = millisUntilFinished / 1000;
                tvWaitingTime.setText(ThemeUtils.getRealResStr(R.string.match_waiting_time, (int) secondLeft));
            }

            @Override
            public void onFinish() {
                // the estimate ran out, so extend it and keep counting
                mLastPossibleRemainMatchTime += 10;
                // Each time the estimate runs out it grows by 10 seconds, for example 40 to 50, so
                // the timer never stops on its own.
                startPossibleRemainMatchTime(mLastPossibleRemainMatchTime);
            }
        };
        mCountDownTimer.start();
    }

    /**
     * Counts down the ready phase and shows the remaining seconds, which is never below 0.
     */
    private void startCountDown(long count) {
        doCancelCountDownTimer();
        mCountDownTimer = new CountDownTimer(count * 1000 + 500, 500) {
            @Override
            public void onTick(long millisUntilFinished) {
                long secondLeft = millisUntilFinished / 1000;
                // Vibrates as a reminder about 10 seconds into the countdown, and only while the
                // ready button is still enabled, that is before this player is marked ready. For
                // example, with 15 s it fires when 5 is shown.
                if (mStartGameCountDown == secondLeft + 10 && mMatchButton.isEnabled()) {
                    vibrate();
                }
                setCountDownNumber(secondLeft);
            }

            @Override
            public void onFinish() {
            }
        };
        mCountDownTimer.start();
    }

    /**
     * Fills a seat from an enter message. Seat numbers start at 1 and map to index number - 1, and
     * numbers above the seat count are ignored. An existing Player is reused, so fields the
     * message does not carry keep their values.
     */
    private void updateSeat(Message msg) {
        int number = msg.number;
        if (number <= mPlayers.size()) {
            Player player = mPlayers.get(number - 1);
            if (player == null) {
                player = new Player();
            }
            player.number = msg.number;
            if (msg.type == 1) {
                EnterMessage enterMsg = (EnterMessage) msg;
                player.isYou = enterMsg.isYou;
                player.user = enterMsg.user;
            } else if (msg.type == 5) {
                player.role = ((AssignRoleMessage) msg).role;
            }
            if (player.isYou) {
                mPlayerMe = player;
            }
            mPlayers.set(number - 1, player);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Marks a seat ready in random mode. When it is this player's seat, the button is disabled and
     * says the game is about to start. Progress then shows ready seats over all seats, for example
     * 3/12.
     */
    private void doUpdateReadyOntime(VoteMessage msg) {
        mReadyMap.put((long) msg.number, true);
        mAdapter.notifyDataSetChanged();
        if (mPlayerMe != null && mPlayerMe.number == msg.number) {
            mMatchButton.setText("游戏即将开始");
            mMatchButton.setEnabled(false);
            mMatchButton.setBackgroundResource(R.drawable.bg_null);
        }
        setMatchProgress(mReadyMap.size(), mPlayerCount);
    }

    /**
     * Same as the seat-based ready mark but for group mode, keyed by user id.
     */
    private void doUpdateMatchPrepareOntime(BaseMessage msg) {
        PrivateRoomPrepareMessage message = (PrivateRoomPrepareMessage) msg;
        mReadyMap.put(message.uid, true);
        mAdapter.notifyDataSetChanged();
        if (mPlayerMe != null && mPlayerMe.getUserId() == message.uid) {
            mMatchButton.setText("游戏即将开始");
            mMatchButton.setEnabled(false);
            mMatchButton.setBackgroundResource(R.drawable.bg_null);
        }
        setMatchProgress(mReadyMap.size(), mPlayerCount);
    }

    private void setCountDownNumber(long number) {
        Resources res = qsbk.app.core.utils.AppUtils.getInstance().getAppContext().getResources();
        String numberText;
        // A negative remainder is shown as 0.
        if (number <= 0) {
            number = 0;
        }
        numberText = String.valueOf(number);
        String text = String.format(res.getString(R.string.start_game_count_down), numberText);
        // The number's first position in the formatted text gets a distinct color and a 24 dp
        // size. On a density-3 screen that is 72 px.
        int start = text.indexOf(numberText);
        int end = start + numberText.length();
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        ssb.setSpan(new ForegroundColorSpan(res.getColor(R.color.count_down_number_color)), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ssb.setSpan(new AbsoluteSizeSpan((int) (24 * res.getDisplayMetrics().density)), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        mMatchCountDown.setText(ssb);
    }

    /**
     * Shows "curr/total" inside the progress string, for example "5/12", enlarged to 24 dp.
     */
    private void setMatchProgress(int curr, int total) {
        Resources res = qsbk.app.core.utils.AppUtils.getInstance().getAppContext().getResources();
        String progressText = curr + "/" + total;
        String text = String.format(res.getString(R.string.start_game_progress), progressText);
        int start = text.indexOf(progressText);
        int end = start + progressText.length();
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        ssb.setSpan(new AbsoluteSizeSpan((int) (24 * res.getDisplayMetrics().density)), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        mMatchProgress.setText(ssb);
    }

    private void setMatchingProgress(int curr, int total) {
    }

    /**
     * Moves from matching to the game. It saves the area and seat count through GameRecoveryUtils,
     * detaches this fragment from both sockets and hands the seats to RoomActivity. The host
     * activity must be a RoomActivity for the cast.
     */
    private void enterRoom(GameStartMessage message) {
        clearAnim();
        GameRecoveryUtils.backup(mArea, mPlayerCount);
        // The match listener is removed before the socket closes.
        MatchWebSocket.getInstance().setOnMessageListener(null);
        MatchWebSocket.getInstance().disconnect();
        RoomActivity activity = (RoomActivity) getActivity();
        if (activity != null && !activity.isFinishing()) {
            mNeedShowFlowWindow = false;
            WerewolfWebSocket.getInstance().setOnMessageListener(null);
            activity.switchFragment(mPlayers, mPlayerCount);
        }
    }

    /**
     * Stops the ready-button pulse and the tip marquee. It can run more than once, since the
     * animator reference is nulled after cancel.
     */
    private void clearAnim() {
        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
            mAnimatorSet = null;
        }
        mMarqueeTextSwitcher.stop();
    }

    @Override
    protected void doImageRecovery(ImageRecoveryMessage message) {
        super.doImageRecovery(message);
        mNeedShowFlowWindow = false;
        if (message.isMatching()) {
            mPlayerCount = message.users != null ? message.users.size() : 0;
            mPlayers.clear();
            for (int i = 0; i < mPlayerCount; ++i) {
                Player player = message.users.get(i).convert();
                mPlayers.add(player);
                if (player.isYou) {
                    mPlayerMe = player;
                }
            }
            mAdapter.setData(mPlayers, mReadyMap, mPlayerCount);
        } else {
            if (getActivity() != null && !getActivity().isFinishing()) {
                WerewolfWebSocket.getInstance().setOnMessageListener(null);
                ((RoomActivity) getActivity()).switchFragment(message);
                LogUtils.d("room", "match websocket doImageRecovery enter room");
            }
        }
    }

    /**
     * Pulses the ready button to 1.1 times its size and back in one second, on both axes together,
     * repeating in reverse without end until clearAnim cancels it.
     */
    private void setAnimatorSet() {
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(mMatchButton, "scaleX", 1.0f,
            1.1f, 1.0f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(mMatchButton, "scaleY", 1.0f,
            1.1f, 1.0f);

        scaleXAnimator.setDuration(1000);
        scaleXAnimator.setRepeatMode(ValueAnimator.REVERSE);
        scaleXAnimator.setRepeatCount(ValueAnimator.INFINITE);

        scaleYAnimator.setDuration(1000);
        scaleYAnimator.setRepeatMode(ValueAnimator.REVERSE);
        scaleYAnimator.setRepeatCount(ValueAnimator.INFINITE);

        mAnimatorSet = new AnimatorSet();
        mAnimatorSet.play(scaleXAnimator).with(scaleYAnimator);
        mAnimatorSet.start();
    }

    /**
     * Retry task posted by doConnect and removed by connectRoom. It does nothing once the activity
     * is gone or finishing.
     */
    private Runnable mDoConnectRunnable = new Runnable() {
        @Override
        public void run() {
            Activity activity = getActivity();
            if (activity != null && !activity.isFinishing()) {
                if (NetworkUtils.getInstance().isNetworkAvailable()) {
                    // Connects only if MatchWebSocket is in neither state. One closed on purpose
                    // stays closed. Without network, the attempt is rescheduled with backoff.
                    if (!MatchWebSocket.getInstance().isDisconnected() && !MatchWebSocket.getInstance().isConnected()) {
                        MatchWebSocket.getInstance().connect();
                    }
                } else {
                    doConnect();
                }
            }
        }
    };

    @Override
    public void onCountDownFinish() {
        mCountDownFinish = true;
        if (MatchWebSocket.getInstance().isConnected()) {
            pingAndStartMatch();
        } else {
            MatchWebSocket.getInstance().connect();
        }
    }

    @Override
    public void onBackPressed() {
        if (!isForceQuitRequired()) {
            doCancelMatch();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected boolean isForceQuitRequired() {
        release();
        return llProgress.getVisibility() != View.VISIBLE;
    }

    /**
     * The argument keys here are the ones initData reads. A roomId above 0 starts group mode.
     */
    public static Fragment newInstance(final String area, String areaDesc, int roomId) {
        Bundle bundle = new Bundle();
        bundle.putString("area", area);
        bundle.putString("areaDesc", areaDesc);
        bundle.putInt("roomId", roomId);

        MatchFragment fragment = new MatchFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Starts the looping wolf frames only when they are not already playing, so a repeat call does
     * not restart them.
     */
    private void playWolfAnim() {
        if (getContext() != null && !mIvSearchView.isPlaying()) {
            mIvSearchView.loopDelay(480);
            mIvSearchView.setFramesInAssets("wolf_anim");
            mIvSearchView.play();
        }
    }

    private void stopWolfAnim() {
        mIvSearchView.stop();
    }
}
