/*
 * Runs the in-game room screen: server messages from WerewolfWebSocket reach handleMessage, which
 * dispatches them by type to handlers. Those handlers update the shared seat model (mPlayersMap,
 * the two column lists and mVoteMap), the status image, the countdown and whichever event is bound
 * to each action button. Speaking turns go through doSpeakingStream. When the local seat speaks or
 * is next, it publishes camera and audio through MediaPublisher; otherwise it pulls the speaker's
 * stream into a VideoPlayer, and both paths keep retry counters that streamStat posts over HTTP.
 * Push-to-talk uses the voice engine api, whose callbacks map user ids back to seats through
 * mPlayerSeatMap. onDestroy nulls the collections, which is why handleMessage drops messages once
 * they are gone.
 */
package qsbk.app.werewolf.ui.room;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.qiushibaike.statsdk.i;
import com.youme.voiceengine.YouMeCallBackInterface;
import com.youme.voiceengine.api;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.a.HttpClient;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.utils.LengthLimitFilter;
import qsbk.app.core.widget.CommonEditText;
import qsbk.app.core.widget.FrameAnimationView;
import qsbk.app.werewolf.R;
import qsbk.app.werewolf.a.LeftPlayerAdapter;
import qsbk.app.werewolf.a.RoomMessageAdapter;
import qsbk.app.werewolf.a.PlayerAdapter;
import qsbk.app.werewolf.a.RightPlayerAdapter;
import qsbk.app.werewolf.a.GiftAdapter;
import qsbk.app.werewolf.b.RoleConfirmDialog;
import qsbk.app.werewolf.b.RunForSheriffDrawDialog;
import qsbk.app.werewolf.b.RunForSheriffResultDialog;
import qsbk.app.werewolf.b.SeerCheckResultDialog;
import qsbk.app.werewolf.b.SheriffInfoDialog;
import qsbk.app.werewolf.b.ShowRoleDialog;
import qsbk.app.werewolf.b.UserInfoDialog;
import qsbk.app.werewolf.b.VoteResultDialog;
import qsbk.app.werewolf.b.WerewolfKillResultDialog;
import qsbk.app.werewolf.b.WerewolfSuicideDialog;
import qsbk.app.werewolf.b.DeadInfoDialog;
import qsbk.app.werewolf.b.ShootTargetDialog;
import qsbk.app.werewolf.b.WitchSaveDialog;
import qsbk.app.werewolf.b.BlackMarketeerGiftDialog;
import qsbk.app.werewolf.model.AssignRoleMessage;
import qsbk.app.werewolf.model.BaseMessage;
import qsbk.app.werewolf.model.BlackMarketeerSkillMessage;
import qsbk.app.werewolf.model.BlackMarketeerVoteMessage;
import qsbk.app.werewolf.model.CommentMessage;
import qsbk.app.werewolf.model.CommentMsg;
import qsbk.app.werewolf.model.CountDownMessage;
import qsbk.app.werewolf.model.CupsMessage;
import qsbk.app.werewolf.model.DayDeadMessage;
import qsbk.app.werewolf.model.DayMessage;
import qsbk.app.werewolf.model.DayVoteMessage;
import qsbk.app.werewolf.model.DeadMessage;
import qsbk.app.werewolf.model.EnterMessage;
import qsbk.app.werewolf.model.ErrorMessage;
import qsbk.app.werewolf.model.GameLeaveMessage;
import qsbk.app.werewolf.model.GameOverMessage;
import qsbk.app.werewolf.model.GunKillMessage;
import qsbk.app.werewolf.model.ImageRecoveryMessage;
import qsbk.app.werewolf.model.Message;
import qsbk.app.werewolf.model.MoreTimeMessage;
import qsbk.app.werewolf.model.NightMessage;
import qsbk.app.werewolf.model.OntimeToRunForSheriffMessage;
import qsbk.app.werewolf.model.Player;
import qsbk.app.werewolf.model.PropsMessage;
import qsbk.app.werewolf.model.ReviewMessage;
import qsbk.app.werewolf.model.ReviewMultiMessage;
import qsbk.app.werewolf.model.ReviewNewMessage;
import qsbk.app.werewolf.model.ReviewSingleMessage;
import qsbk.app.werewolf.model.RunForSheriffResultMessage;
import qsbk.app.werewolf.model.RunForSheriffVoteMessage;
import qsbk.app.werewolf.model.RunForSheriffVoteResultMessage;
import qsbk.app.werewolf.model.SeerCheckResultMessage;
import qsbk.app.werewolf.model.SheriffDecideSpeakingOrderMessage;
import qsbk.app.werewolf.model.SheriffDecideSpeakingOrderSetMessage;
import qsbk.app.werewolf.model.ShowRoleMessage;
import qsbk.app.werewolf.model.SpeakDoneMsg;
import qsbk.app.werewolf.model.SpeakingMessage;
import qsbk.app.werewolf.model.StreamAddressMessage;
import qsbk.app.werewolf.model.User;
import qsbk.app.werewolf.model.VoteMessage;
import qsbk.app.werewolf.model.VoteMsg;
import qsbk.app.werewolf.model.VoteResultMessage;
import qsbk.app.werewolf.model.WatcherCountMessage;
import qsbk.app.werewolf.model.ReviewItem;
import qsbk.app.werewolf.service.FlowViewService;
import qsbk.app.werewolf.utils.FontUtils;
import qsbk.app.werewolf.utils.ImageLoader;
import qsbk.app.werewolf.utils.ThemeUtils;
import qsbk.app.werewolf.utils.WerewolfUtils;
import qsbk.app.werewolf.utils.WerewolfHttpCallback;
import qsbk.app.werewolf.utils.WerewolfWebSocket;
import qsbk.app.werewolf.widget.AnimateButton;
import qsbk.app.werewolf.widget.BarrageLayout;
import qsbk.app.werewolf.widget.LoadingBar;
import qsbk.app.werewolf.widget.MoreControlView;
import qsbk.app.werewolf.widget.MultiEventAnimateButton;
import qsbk.app.werewolf.widget.StrokeTextView;
import qsbk.app.werewolf.widget.WaveformView;
import qsbk.app.werewolf.widget.SpaceItemDecoration;
import qsbk.app.ye.videotools.camera.a;
import qsbk.app.ye.videotools.camera.b;
import qsbk.app.ye.videotools.camera.c;
import qsbk.app.ye.videotools.live.MediaPublisher;
import qsbk.app.ye.videotools.live.StatisticsInfo;
import qsbk.app.ye.videotools.player.VideoPlayer;

/**
 * Implements View.OnClickListener for the preview, review, more-time and send buttons. It also
 * implements RoleConfirmDialog.RoleConfirmListener for roleConfirmDismiss, and c.a for the preview
 * callbacks onSurfaceTextureAvailable and onSurfaceTextureDestroyed.
 */
public class RoomFragment extends BaseRoomFragment implements View.OnClickListener, RoleConfirmDialog.RoleConfirmListener, c.a {
    /**
     * Period in milliseconds at which mVoiceLevelRunnable reads the publisher volume while the
     * local seat speaks; 150 ms gives between six and seven waveform updates a second.
     */
    private static final int VOICE_REFRESH_INTERVAL = 150;
    /**
     * How long death results stay up: doDay waits this long before doDead, PlayerOutDialog and
     * LastNightDeadDialog confirms close after it, and the day status is hidden after it.
     */
    private static final int DEAD_SHOW_TIME = 3 * 1000;
    /**
     * Time VoteResultDialog stays before the follow-up step; doVoteResult also divides it by 1000
     * to compare with and subtract from counts given in seconds, so 7000 becomes 7.
     */
    private static final int VOTE_RESULT_SHOW_TIME = 7 * 1000;

    /**
     * Starts a fresh game on an empty board; initPlayer reads playerCount and area back from these
     * arguments and sizes the seat lists from playerCount.
     */
    public static Fragment newInstance(int playerCount, String area) {
        Bundle bundle = new Bundle();
        bundle.putString("area", area);
        bundle.putInt("playerCount", playerCount);
        RoomFragment fragment = new RoomFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Rebuilds a game in progress: initPlayer checks the recovery argument first and hands it to
     * doImageRecovery, which takes the seat count from the message's user list instead of
     * playerCount.
     */
    public static Fragment newInstance(ImageRecoveryMessage recoveryMessage, String area) {
        Bundle bundle = new Bundle();
        bundle.putString("area", area);
        bundle.putSerializable("recovery", recoveryMessage);
        RoomFragment fragment = new RoomFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Starts with seats already filled; initPlayer puts players[i] into the list slot of seat i +
     * 1. The first getLeftPlayerCount entries go to the left column and the rest to the right
     * column in reverse.
     */
    public static Fragment newInstance(ArrayList<Player> players, int playerCount, String area) {
        Bundle bundle = new Bundle();
        bundle.putString("area", area);
        bundle.putSerializable("players", players);
        bundle.putInt("playerCount", playerCount);
        RoomFragment fragment = new RoomFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private TextureView mPreviewView;
    private View mPreviewViewMask;
    private TextureView mDisplayView;
    private StrokeTextView tvCountDown;
    private TextView tvReviewHeader;
    private TextView tvWatcherCount;
    private RecyclerView mPlayersLeftRecyclerView, mPlayersRightRecyclerView, mMessagesRecyclerView;
    private PlayerAdapter mPlayersLeftAdapter, mPlayersRightAdapter;
    private RoomMessageAdapter mMessageAdapter;
    private WaveformView mVoiceEffect;
    private View mVoiceLayout;
    private View llAction;
    private View llMessages;
    protected View llExp, bgExp;
    private BarrageLayout mBarrageLayout;
    protected TextView tvExp;
    private TextView tvStatus, tvSpeakingTips;
    protected ImageView ivExp, ivBackgroundLight;
    private ImageView ivAd, ivStatus;
    private ImageView mRoleHat;
    protected String mArea;

    /**
     * True while a day vote is a re-vote among tied seats; onVote sets it from the voted list of a
     * DayVoteMessage and clearPlayerSpeaking clears it.
     */
    public boolean mDayDrawVote;

    /**
     * Seat count, 9 until arguments or a recovery message change it. The left column takes the odd
     * extra seat, so 9 seats split 5 left and 4 right.
     */
    public int mPlayerCount = 9;
    /**
     * Column contents in display order, padded with null by resetPlayers so set() can place any
     * seat. Left holds seats 1 up to the left count in order; right holds the rest reversed, so
     * with 9 seats right index 0 is seat 9 and index 3 is seat 6.
     */
    private List<Player> mPlayersLeft = new ArrayList<>(), mPlayersRight = new ArrayList<>();
    /**
     * Review entries shown by mMessageAdapter; doReviewSingle appends one, while doReviewMulti and
     * doReviewNew replace the whole list.
     */
    protected List<ReviewSingleMessage> mItems;
    /**
     * Seat number to Player for every known seat, filled by updatePlayerMap. Nearly every handler
     * looks players up here, and onDestroy sets it to null.
     */
    private Map<Integer, Player> mPlayersMap = new HashMap<>();
    /**
     * Voter seat to voted seat. Both player adapters receive this same map, doUpdateVoteOntime
     * writes to it and clearPlayerSpeaking empties it.
     */
    private Map<Integer, Integer> mVoteMap = new HashMap<>();
    private AnimatorSet mSpeakAnim, mNightLightAnim;
    /**
     * Last night message. doNight stamps its showTime; doRemainCountDown and
     * mRemainCountDownRunnable compare that time with its count, and getNight reads its day.
     */
    private NightMessage mNightMessage;
    /**
     * Last day message. getDay reads its day, case 66 stores the day's deaths in it, and
     * isRankingFirstNight treats null as still being on the first night.
     */
    private DayMessage mDayMessage;

    private LoadingBar mLoadingBar;

    /**
     * Event ids passed as the second argument of every push and pull report sent with i.onEvent.
     */
    private final String EVENT_ID_PUSH = "push_stream";
    private final String EVENT_ID_PULL = "pull_stream";

    //视频对象
    private VideoPlayer mVideoPlayer = null;
    /**
     * Surface wrapping the display TextureView's texture. It is created when the texture becomes
     * available and released when the texture is destroyed; startPull passes it, null or not, to
     * the VideoPlayer.
     */
    private Surface mSurface = null;
    /**
     * Size of the display surface, always passed together with mSurface to the VideoPlayer.
     */
    private int mWidth = 0, mHeight = 0;

    /**
     * Preview objects built once in initStreamViews. mRenderer is installed as the preview
     * TextureView's SurfaceTextureListener, and it gets mPublisher as its sink while a push runs
     * with the camera enabled.
     */
    private c mRenderer = null;
    private a mCameraHelper = null;
    private b mCamera = null;
    /**
     * Current publisher. startPush creates a new one for each push and stopPush sets it to null,
     * so a non-null value means a push session exists; tryPush and mVoiceLevelRunnable rely on
     * that.
     */
    private MediaPublisher mPublisher = null;

    private MultiEventAnimateButton btnBarrage, btnOrder, btnSheriff, btnDone;
    protected AnimateButton btnReview, btnMoreTime;
    protected MoreControlView btnMoreContainer;
    protected TextView tvMoreTime, tvMoreTimeCardCount;

    public GiftAdapter mStatusAdapter;
    private FrameLayout mCenterContent;
    /**
     * Shows the stop-speaking button 3 s into the local seat's turn. doSpeakingStream replaces it
     * each turn, and it is removed whenever a turn ends early or the phase changes.
     */
    private Runnable mShowStopSpeakingBtnRunnable;
    private View tvSpeakingLayout, tvSpeakingRunning1, tvSpeakingRunning2;
    private TextView tvSpeaking;
    /**
     * Current and next speaker seats, 0 for none. doSpeakingStream sets them and
     * clearPlayerSpeaking and stopPullAndPush zero them; they decide between pushing, pre-pushing
     * and pulling.
     */
    private int mNextSpeakingNumber, mSpeakingNumber;

    private FrameAnimationView mFrameAnimationView;

    private RelativeLayout mCommentLayout;
    private CommonEditText mCommentET;
    private Button mBtnSend;

    /**
     * Set by showGameOverStatus. After that, updateSeat no longer marks leaving players offline,
     * the network warning and ad stay hidden, and isForceQuitRequired returns false.
     */
    private boolean isGameOver = false;
    /**
     * Running number appended to each push and pull event report; it only ever increases.
     */
    private int mReportCount = 0;

    /**
     * Listener for the display TextureView that shows the pulled stream; it keeps the VideoPlayer
     * pointed at a live Surface or at null.
     */
    private TextureView.SurfaceTextureListener mSurfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            LogUtils.d("room", "display onSurfaceTextureAvailable:" + mSpeakingNumber + ", isPlaying:" + mVideoPlaying + ", " + width + ", " + height);
            // The size is stored before setSurface or startPull run, because both pass mWidth and
            // mHeight to the player along with the surface.
            mSurface = new Surface(surface);
            mWidth = width;
            mHeight = height;
            if (mVideoPlaying) {
                //假如当前已经有画面，则说明是切屏了，切屏后surface是新的surface，那么应该显示播放视频
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mDisplayView.setVisibility(View.VISIBLE);
                        mDisplayView.setAlpha(1f);
                    }
                });
                mVideoPlayer.setSurface(mSurface, mWidth, mHeight);
            } else {
                //假如当前没有画面，则尝试一次播放，如果失败了，错误处理的时候会重试
                startPull();
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            LogUtils.d("room", "display onSurfaceTextureSizeChanged " + width + ", " + height);
            // Only a player that already exists is resized; before the first pull there is nothing
            // to resize.
            if (mVideoPlayer != null) {
                mVideoPlayer.resetSize(width, height);
            }
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            LogUtils.d("room", "display onSurfaceTextureDestroyed");
            // The player is detached before the Surface is released, so it is never left pointing
            // at a released surface.
            if (mVideoPlayer != null) {
                mVideoPlayer.setSurface(null, 0, 0);
            }
            if (mSurface != null) {
                mSurface.release();
                mSurface = null;
            }
            // true lets the view release the texture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    };

    protected TextView tvRoom;
    private TextView tvTips;

    private List<String> mReceiveUrls;
    private String mPublishUrl;

    private Map<String, Integer> mPlayerSeatMap = new HashMap<>();

    private PhoneStateListener mLivePhoneStateListener = new PhoneStateListener() {
        // Previous call state. The idle branch restores sound only when the call was answered
        // (off-hook), so a ring that ends without being answered changes nothing.
        private int mLastCallState = TelephonyManager.CALL_STATE_IDLE;

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    LogUtils.d("room", "room phone state 有来电，号码是：" + incomingNumber);
                    break;
                // On an answered call, the pulled audio and the publisher are muted, message 43 is
                // sent and any push stops.
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    LogUtils.d("room", "room phone state 通话中");
                    if (mVideoPlayer != null) {
                        mVideoPlayer.setVolumeRate(0);//播放静音
                    }
                    if (mPublisher != null) {
                        mPublisher.mute(true);//禁止发声
                    }
                    sendMessage(BaseMessage.create(43));
                    stopPush();
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    if (mLastCallState == TelephonyManager.CALL_STATE_OFFHOOK) {
                        LogUtils.d("room", "room phone state 挂掉");
                        if (mVideoPlayer != null) {
                            mVideoPlayer.setVolumeRate(1);//播放有声
                        }
                        if (mPublisher != null) {
                            // The publisher goes back to mMute rather than being unmuted outright,
                            // so whatever doSpeakingStream last chose is kept.
                            mPublisher.mute(mMute);//恢复静音状态
                        }
                        // Message 44 is only sent here while the activity is resumed; onResume
                        // sends the same message when the user comes back.
                        if (isOnResume()) {
                            sendMessage(BaseMessage.create(44));
                        }
                    }
                    break;
            }
            mLastCallState = state;
            super.onCallStateChanged(state, incomingNumber);
        }
    };

    /**
     * Seats 1 up to getLeftPlayerCount are in the left column; with 9 seats, seats 1 to 5 are left
     * and 6 to 9 right.
     */
    public boolean isLeftPlayer(int number) {
        return number <= getLeftPlayerCount();
    }

    /**
     * Half the seats rounded up: 9 gives 4 + 1 = 5 and 12 gives 6 + 0 = 6. getRightPlayerCount
     * takes the rest, mPlayerCount / 2.
     */
    public int getLeftPlayerCount() {
        return mPlayerCount / 2 + mPlayerCount % 2;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_room;
    }

    @Override
    protected void initView() {
        // Binds the views and registers all button events; initData later assigns adapters to the
        // recycler views bound here.
        super.initView();
        ivBackgroundLight = (ImageView) findViewById(R.id.iv_background_light);
        initStreamViews();

        tvRoom = (TextView) findViewById(R.id.tv_room);

        mPlayersLeftRecyclerView = (RecyclerView) findViewById(R.id.list_players_left);
        mPlayersLeftRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mPlayersLeftRecyclerView.addItemDecoration(new SpaceItemDecoration(WindowUtils.dp2Px(2)));
        qsbk.app.core.utils.AppUtils.weakenRecyclerViewAnimations(mPlayersLeftRecyclerView);

        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        mMessagesRecyclerView = (RecyclerView) findViewById(R.id.list_messages);
        mMessagesRecyclerView.setLayoutManager(manager);
        // Lifting a finger on the message list toggles the preview filter; returning false lets
        // the list handle the touch and still scroll.
        mMessagesRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    doChangeFilter();
                }
                return false;
            }
        });

        mPlayersRightRecyclerView = (RecyclerView) findViewById(R.id.list_players_right);
        mPlayersRightRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mPlayersRightRecyclerView.addItemDecoration(new SpaceItemDecoration(WindowUtils.dp2Px(2)));
        qsbk.app.core.utils.AppUtils.weakenRecyclerViewAnimations(mPlayersRightRecyclerView);

        llMessages = findViewById(R.id.ll_messages);
        tvReviewHeader = (TextView) findViewById(R.id.tv_review_header);
        tvReviewHeader.setTypeface(FontUtils.getMFTongXinFont());

        tvWatcherCount = (TextView) findViewById(R.id.tv_watcher_count);

        tvTips = (TextView) findViewById(R.id.tv_tips);
        tvTips.setText(ThemeUtils.getRealResStr(R.string.game_tips_first_night));
        tvCountDown = (StrokeTextView) findViewById(R.id.tv_count_down);
        tvCountDown.setTypeface(FontUtils.getMFTongXinFont());

        ivStatus = (ImageView) findViewById(R.id.iv_status);
        tvStatus = (TextView) findViewById(R.id.tv_status);
        ivAd = (ImageView) findViewById(R.id.iv_ad);

        llAction = findViewById(R.id.ll_action);
        btnReview = (AnimateButton) findViewById(R.id.btn_review);
        btnReview.setOnClickListener(this);

        tvMoreTime = (TextView) findViewById(R.id.tv_more_time);
        tvMoreTimeCardCount = (TextView) findViewById(R.id.tv_more_time_card_count);

        btnMoreTime = (AnimateButton) findViewById(R.id.btn_more_time);
        btnMoreTime.setOnClickListener(this);

        btnMoreContainer = (MoreControlView) findViewById(R.id.control);
        btnMoreContainer.setOnControlItemClickListener(new MoreControlView.OnControlItemClickListener() {
            @Override
            public void onShowMoreClick(View v, boolean isShowMore, int moveOffsetX) {
                // While someone else speaks and the small pre-speaking preview is showing, the
                // preview and its mask slide together in 300 ms. Opening the panel moves them from
                // 0 to -moveOffsetX and closing moves them back; in any other state the preview is
                // just reset to no offset.
                if (!isMe(mSpeakingNumber) && mPreviewViewMask.getVisibility() == View.VISIBLE) {
                    int from = 0;
                    int to = -moveOffsetX;
                    if (!isShowMore) {
                        from = -moveOffsetX;
                        to = 0;
                    }
                    AnimatorSet set = new AnimatorSet();
                    set.playTogether(ObjectAnimator.ofFloat(mPreviewView, "translationX", from, to), ObjectAnimator.ofFloat(mPreviewViewMask, "translationX", from, to));
                    set.setDuration(300);
                    set.start();
                } else {
                    mPreviewView.setTranslationX(0);
                }
            }

            @Override
            public void onBackHomeClick(View v) {
                // Leaving clears the pending action. A watcher or dead player also announces the
                // leave with GameLeaveMessage before voice chat is left and the fragment finishes.
                onBtnDoneClick();

                if (isWatchUser() || isMeDead()) {
                    sendMessage(GameLeaveMessage.create());
                }

                leaveVoiceChat();
                finish();//退出房间
            }

            @Override
            public void onExposeSelfClick(View v) {
                // Only a living wolf-family seat can send the self-exposure vote.
                if (!isMeDead() && isMeWolf()) {
                    sendMessage(VoteMsg.createWolfSuicideMessage());
                }
            }

            @Override
            public void onHideRoleClick(View v, boolean isHideRole) {
                // Role hiding is a flag on both adapters, so both columns are redrawn.
                mPlayersLeftAdapter.setHideRole(isHideRole);
                mPlayersRightAdapter.setHideRole(isHideRole);
                notifyDataSetChanged();
            }

            @Override
            public void onHelpClick(View v) {
                showHelpDialog();
            }
        });
        btnMoreContainer.setShowMore(llAction);

        btnBarrage = (MultiEventAnimateButton) findViewById(R.id.btn_barrage);
        btnBarrage.addEvent("barrage", "弹幕", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle is inverted: selected means the barrage layer and btnDone (the
                // comment button for watchers) are hidden, and unselected shows them.
                boolean isSelected = !btnBarrage.isSelected();
                btnBarrage.setSelected(isSelected);
                if (mBarrageLayout != null) {
                    mBarrageLayout.setVisibility(!isSelected ? View.VISIBLE : View.GONE);
                }
                btnDone.setVisibility(!isSelected ? View.VISIBLE : View.GONE);
            }
        });
        btnOrder = (MultiEventAnimateButton) findViewById(R.id.btn_order);
        btnSheriff = (MultiEventAnimateButton) findViewById(R.id.btn_sheriff);
        btnSheriff.setTypeface(FontUtils.getMFTongXinFont());
        // Joining the race rebinds btnSheriff to the cancel event but hides it for now;
        // doSpeakingStream shows it again during speeches because it checks that tag. The local
        // player is marked as running before flag 1 is sent.
        btnSheriff.addEvent("run_for_sheriff", "上警", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBtnDoneClick();
                btnSheriff.showAndBindEventType("cancel_run_for_sheriff", 0);
                btnSheriff.setSelected(true);
                btnSheriff.setVisibility(View.GONE);

                if (mPlayerMe != null) {
                    mPlayerMe.setRunForSheriff();
                    notifyDataSetChanged();
                }
                sendMessage(VoteMsg.createToRunForSheriffMessage(1));
            }
        });
        // Withdrawing ends the speech if the local seat is speaking, otherwise it stops any
        // pre-speaking push. It then removes the local race marker and sends flag 0.
        btnSheriff.addEvent("cancel_run_for_sheriff", "退出竞选", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnSheriff.hideAndUnbindEventType();

                btnBarrage.hideAndUnbindEventType();
                btnBarrage.setVisibility(View.INVISIBLE);

                removeDelayed(mShowStopSpeakingBtnRunnable);
                if (isMe(mSpeakingNumber)) {//假如在发言直接结束发言
                    onBtnDoneClick();
                    onVoiceDone();
                    sendMessage(SpeakDoneMsg.create());
                } else {
                    stopPush();
                }

                if (mPlayerMe != null) {
                    mPlayerMe.clearRunForSheriff();
                    notifyDataSetChanged();
                }
                sendMessage(VoteMsg.createToRunForSheriffMessage(0));
            }
        });
        btnDone = (MultiEventAnimateButton) findViewById(R.id.btn_done);
        // btnDone carries many events and showAndBindEventType picks which handler a tap runs.
        // Every pass handler below sends its action with 0 as the number; wolf, doctor, seer and
        // black-marketeer passes also call doRemainCountDown(null), which shows the night's
        // remaining time at once.
        btnDone.addEvent("day_vote", "放弃", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBtnDoneClick();
                sendMessage(VoteMsg.createVoteKillMessage(0));
            }
        });
        btnDone.addEvent("wolf_kill", "放弃", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBtnDoneClick();
                sendMessage(VoteMsg.createWolfKillMessage(0));
                doRemainCountDown(null);
            }
        });
        btnDone.addEvent("doctor_kill", "放弃", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBtnDoneClick();
                sendMessage(VoteMsg.createDoctorKillMessage(0));
                // After the doctor passes, the night status image returns before the countdown is
                // reset.
                showStatus(R.drawable.room_night);
                doRemainCountDown(null);
            }
        });
        btnDone.addEvent("seer_check", "放弃", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBtnDoneClick();
                sendMessage(VoteMsg.createSeerCheckMessage(0));
                doRemainCountDown(null);
            }
        });
        btnDone.addEvent("hunter_kill", "放弃", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBtnDoneClick();
                sendMessage(VoteMsg.createHunterKillMessage(0));
            }
        });
        // Ending a speech drops the pending stop-button runnable, stops the waveform and sends
        // SpeakDoneMsg.
        btnDone.addEvent("stop_speaking", "结束发言", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeDelayed(mShowStopSpeakingBtnRunnable);
                onBtnDoneClick();
                onVoiceDone();
                sendMessage(SpeakDoneMsg.create());
            }
        });
        btnDone.addEvent("comment", "发弹幕", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On newer systems, the keyboard listener added in initComment shows the comment
                // bar once the keyboard appears, so only the older path shows it here.
                qsbk.app.core.utils.KeyboardUtils.showSoftInput(getActivity());
                if (qsbk.app.core.utils.DeviceUtils.getSystemSDKInt() <= 18) {//4.3及以下版本需要走以下逻辑才能弹出输入键盘
                    llAction.setVisibility(View.GONE);
                    btnMoreContainer.setVisibility(View.GONE);
                    mCommentLayout.setVisibility(View.VISIBLE);

                    mCommentET.setSelection(mCommentET.getText().length());
                    mCommentET.requestFocus();
                }
            }
        });
        // The voice event has no click handler; joinVoiceChat adds the touch listener that does
        // push-to-talk on this button.
        btnDone.addEvent("voice", "按住说话", null);
        btnDone.addEvent("protect", "放弃", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBtnDoneClick();
                sendMessage(VoteMsg.createGuardProtectMessage(0));
            }
        });
        btnDone.addEvent("black_marketeer_gift", "放弃", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBtnDoneClick();
                sendMessage(VoteMsg.createBlackMarketeerVoteToMessage(0, ""));
                doRemainCountDown(null);
            }
        });
        btnDone.addEvent("run_for_sheriff_vote_to", "放弃", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBtnDoneClick();
                sendMessage(VoteMsg.createRunForSheriffVoteToMessage(0));
            }
        });
        // For the badge phase the button is labelled as tearing up the badge and sends number 0.
        btnDone.addEvent("sheriff_handle_badge_vote_to", ThemeUtils.getRealResStr(R.string.sheriff_tear_up_badge), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBtnDoneClick();
                sendMessage(VoteMsg.createSheriffHandleBadgeVoteToMessage(0));
            }
        });
        // This btnDone cancel, bound when the race opens, unbinds btnSheriff completely instead of
        // rebinding it to the cancel event.
        btnDone.addEvent("cancel_run_for_sheriff", "放弃", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBtnDoneClick();
                btnSheriff.hideAndUnbindEventType();
                sendMessage(VoteMsg.createToRunForSheriffMessage(0));
            }
        });
        tvSpeaking = (TextView) findViewById(R.id.tv_speaking);
        tvSpeaking.setTypeface(FontUtils.getMFTongXinFont());
        tvSpeakingLayout = findViewById(R.id.tv_speaking_layout);
        tvSpeakingRunning1 = findViewById(R.id.tv_speaking_running1);
        tvSpeakingRunning2 = findViewById(R.id.tv_speaking_running2);
        tvSpeakingTips = (TextView) findViewById(R.id.tv_speaking_tips);
        tvSpeakingTips.setTypeface(FontUtils.getMFTongXinFont());

        mVoiceLayout = findViewById(R.id.voice_layout);
        mVoiceEffect = (WaveformView) findViewById(R.id.voice_effect);
        mRoleHat = (ImageView) findViewById(R.id.role_hat);
        mLoadingBar = (LoadingBar) findViewById(R.id.connecting);

        llExp = findViewById(R.id.ll_exp);
        bgExp = findViewById(R.id.bg_exp);
        ivExp = (ImageView) findViewById(R.id.iv_exp);
        tvExp = (TextView) findViewById(R.id.tv_exp);

        // The speaking banner and the waveform start hidden until a speech begins.
        hideTvSpeaking();
        mVoiceLayout.setVisibility(View.GONE);
    }

    /**
     * Builds the two stream views: the display view for pulled video and the preview view fed by
     * mRenderer. Both start visible at alpha 0; later code shows and hides them through alpha and
     * visibility.
     */
    protected void initStreamViews() {
        mRenderer = new c(this);

        mCenterContent = (FrameLayout) findViewById(R.id.center_content);

        mDisplayView = (TextureView) findViewById(R.id.pulldisplay);
        mDisplayView.setVisibility(View.VISIBLE);
        mDisplayView.setAlpha(0);

        mPreviewView = (TextureView) findViewById(R.id.pushpreview);
        mPreviewView.setVisibility(View.VISIBLE);
        mPreviewView.setAlpha(0);
        mPreviewView.setSurfaceTextureListener(mRenderer);
        mPreviewView.setOnClickListener(this);
        mPreviewViewMask = findViewById(R.id.pushpreviewBG);

        // The preview is sized 240x428, the same dimension startPush gives the publisher when the
        // camera is enabled.
        mRenderer.setTextureView(mPreviewView, true, 240, 428);

        mCameraHelper = new a(getActivity());

        // A device without a front camera, reported as -1, falls back to camera id 0.
        int cameraId = mCameraHelper.hasFrontCamera();
        if (cameraId == -1)// 没有前置摄像头
        {
            cameraId = 0;
        }
        mCamera = new b(cameraId, mCameraHelper, mRenderer, getActivity().getMainLooper());
        mCamera.setLiveFlag();

        mDisplayView.setSurfaceTextureListener(mSurfaceTextureListener);
    }

    /**
     * Toggles mMosaicFlag and installs the matching filter. onSurfaceTextureAvailable applies the
     * same choice again whenever the preview texture comes back.
     */
    private void doChangeFilter() {
        mMosaicFlag = !mMosaicFlag;
        if (mRenderer != null) {
            if (mMosaicFlag) {
                mRenderer.setFilter(new qsbk.app.ye.videotools.a.a(), true);
            } else {
                mRenderer.setFilter(new qsbk.app.ye.videotools.a.b(), true);
            }
        }
    }

    @Override
    protected void initData() {
        super.initData();
        mItems = new ArrayList<>();

        // Both player adapters share mVoteMap itself, so votes written later show on the next
        // refresh without passing anything again.
        mPlayersLeftAdapter = new LeftPlayerAdapter(this, mPlayersLeft, mVoteMap);
        mPlayersLeftRecyclerView.setAdapter(mPlayersLeftAdapter);

        mMessageAdapter = new RoomMessageAdapter(this, mItems);
        mMessagesRecyclerView.setAdapter(mMessageAdapter);

        mPlayersRightAdapter = new RightPlayerAdapter(this, mPlayersRight, mVoteMap);
        mPlayersRightRecyclerView.setAdapter(mPlayersRightAdapter);

        // initPlayer needs the adapters above and may call doImageRecovery, which touches the
        // adapters, so it runs after they are set.
        initPlayer();

        TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            // Call-state listening starts here and is stopped again in finish and onDestroy.
            tm.listen(mLivePhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }

        setVoiceChatListener();
    }

    /**
     * With more-time cards held, the button shows the card count. Otherwise it shows the diamond
     * balance at 14sp, or a short no-balance text at 8sp when the balance is 0 or less.
     */
    private void showMoreTimeBtn() {
        btnMoreTime.setVisibility(View.VISIBLE);
        int moreTimeCardCount = qsbk.app.werewolf.utils.AccountManager.getInstance().getMoreTimeCardCount();
        if (moreTimeCardCount > 0) {
            tvMoreTimeCardCount.setVisibility(View.VISIBLE);
            tvMoreTimeCardCount.setText(String.valueOf(moreTimeCardCount));

            tvMoreTime.setVisibility(View.INVISIBLE);
        } else {
            tvMoreTimeCardCount.setVisibility(View.GONE);

            long balance = qsbk.app.werewolf.utils.AccountManager.getInstance().getBalance();
            if (balance > 0) {
                tvMoreTime.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_diamond_small, 0, 0, 0);
                tvMoreTime.setText(String.valueOf(balance));
                tvMoreTime.setTextSize(14);
            } else {
                tvMoreTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                tvMoreTime.setText("钻石不足");
                tvMoreTime.setTextSize(8);
            }
            tvMoreTime.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the watcher comment bar. The stub inflates only the first time, because findViewById
     * no longer finds it afterwards; a second call skips inflation but binds the views and
     * listeners again.
     */
    private void initComment() {
        hideMoreTimeBtn();
        if (getView() != null) {
            ViewStub stubComment = (ViewStub) findViewById(R.id.stub_comment);
            if (stubComment != null) {
                stubComment.inflate();
            }
            mCommentLayout = (RelativeLayout) findViewById(R.id.ll_comment);
            mCommentLayout.setVisibility(View.INVISIBLE);

            // Comment length is capped at 120 by LengthLimitFilter, which reports the too-long
            // string resource.
            InputFilter[] inputFilters = {new LengthLimitFilter(120, R.string.comment_too_long)};
            mCommentET = (CommonEditText) findViewById(R.id.comment);
            mCommentET.setFilters(inputFilters);
            mCommentET.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Send only appears while the box holds text.
                    mBtnSend.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                }
            });
            mBtnSend = (Button) findViewById(R.id.send);
            mBtnSend.setOnClickListener(this);

            qsbk.app.core.utils.KeyboardUtils.build().setOnKeyboardHiddenChangedListener((BaseActivity) getActivity(), new qsbk.app.core.utils.KeyboardUtils.OnKeyboardHiddenChangedListener() {
                @Override
                public void onNavigationBarChanged(int bottomMargin) {
                    dynamicAdjustCommentLayoutHeight(bottomMargin);
                }

                @Override
                public void onSoftKeyboardHiddenChanged(int bottomMargin, boolean isHidden) {
                    dynamicAdjustCommentLayoutHeight(bottomMargin);
                    // When the keyboard hides, the bar hides and the barrage goes back to 96 dp
                    // from the bottom. When it shows, focus and the caret move to the end after
                    // 100 ms, but only if the bar is still visible by then.
                    if (isHidden) {
                        mCommentLayout.setVisibility(View.INVISIBLE);

                        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mBarrageLayout.getLayoutParams();
                        lp.bottomMargin = WindowUtils.dp2Px(96);
                        mBarrageLayout.setLayoutParams(lp);
                    } else {
                        mCommentLayout.setVisibility(View.VISIBLE);
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mCommentLayout.getVisibility() == View.VISIBLE) {
                                    mCommentET.setSelection(mCommentET.getText().length());
                                    mCommentET.requestFocus();
                                }
                            }
                        }, 100);
                    }

                    if (getActivity() != null) {
                        WindowUtils.hideNavigationBar(getActivity().getWindow());
                    }
                }

                // Places the comment bar at the keyboard margin minus the hidden navigation height
                // and keeps the barrage 72 dp above it. For example, a margin of 800 with 0 hidden
                // height puts the bar at 800 and the barrage at 800 plus 72 dp.
                public void dynamicAdjustCommentLayoutHeight(int bottomMargin) {
                    bottomMargin = bottomMargin - getNavigationHideHeight();
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mCommentLayout.getLayoutParams();
                    lp.bottomMargin = bottomMargin;
                    mCommentLayout.setLayoutParams(lp);

                    if (mBarrageLayout != null) {
                        FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) mBarrageLayout.getLayoutParams();
                        lp2.bottomMargin = bottomMargin + WindowUtils.dp2Px(72);
                        mBarrageLayout.setLayoutParams(lp2);
                    }
                }
            });

            btnBarrage.showAndBindEventType("barrage", R.drawable.room_barrage);
            mBarrageLayout = (BarrageLayout) findViewById(R.id.barrage);
        }
    }

    protected void hideMoreTimeBtn() {
        // INVISIBLE keeps the button's space in the layout, while both labels collapse with GONE.
        btnMoreTime.setVisibility(View.INVISIBLE);
        tvMoreTime.setVisibility(View.GONE);
        tvMoreTimeCardCount.setVisibility(View.GONE);
    }

    public Map<Integer, Player> getPlayersMap() {
        return mPlayersMap;
    }

    /**
     * Fills the board from the arguments. A recovery message takes priority; otherwise playerCount
     * sizes the board and given players are placed by list index. Watchers get the back-home
     * control and players the more-time button. Without arguments mArea becomes empty, so the room
     * label shows only the room number.
     */
    private void initPlayer() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            ImageRecoveryMessage recoveryMessage = (ImageRecoveryMessage) bundle.getSerializable("recovery");
            if (recoveryMessage != null) {
                doImageRecovery(recoveryMessage);
            } else {
                mPlayerCount = bundle.getInt("playerCount", mPlayerCount);
                resetPlayers();
                ArrayList<Player> players = (ArrayList<Player>) bundle.getSerializable("players");
                if (players != null && players.size() > 0) {
                    int leftPlayerCount = getLeftPlayerCount();
                    for (int i = 0; i < players.size(); i++) {
                        Player player = players.get(i);
                        updatePlayerMap(player);
                        if (i < leftPlayerCount) {
                            mPlayersLeft.set(i, player);
                        } else {
                            // The right index mirrors the seat: with 9 seats, i = 5 (seat 6) goes
                            // to 9 - 5 - 1 = 3 and i = 8 (seat 9) goes to 0, the same slots
                            // updateSeat uses.
                            mPlayersRight.set(mPlayerCount - i - 1, player);
                        }
                    }
                }

                if (isWatchUser()) {
                    btnMoreContainer.setControlBackHome();
                } else {
                    showMoreTimeBtn();
                }
            }
        } else {
            resetPlayers();
        }

        mArea = bundle != null ? bundle.getString("area") : "";
        onUpdateRoomNum();
    }

    /**
     * Shows the area name before the room id when an area is known, otherwise a plain room-number
     * label.
     */
    private void onUpdateRoomNum() {
        if (TextUtils.isEmpty(mArea)) {
            tvRoom.setText("房间号 " + WerewolfWebSocket.getInstance().getRoomId());
        } else {
            String areaName = qsbk.app.werewolf.utils.GameUtils.getAreaName(mArea);
            tvRoom.setText(areaName + " " + WerewolfWebSocket.getInstance().getRoomId());
        }
    }

    /**
     * Empties both maps and both columns, then refills each column with null slots. The left gets
     * getLeftPlayerCount slots and the right getRightPlayerCount, so set() by index works before
     * any player arrives.
     */
    private void resetPlayers() {
        mPlayersMap.clear();
        mPlayerSeatMap.clear();
        mPlayersLeft.clear();
        mPlayersRight.clear();
        for (int i = 0; i < getLeftPlayerCount(); i++) {
            mPlayersLeft.add(null);
        }
        for (int i = 0; i < getRightPlayerCount(); i++) {
            mPlayersRight.add(null);
        }
    }

    /**
     * Registers a player under its seat number and adopts it as mPlayerMe when isYou is set. It
     * also records the user-id-to-seat entry that the voice callbacks need; users whose id is not
     * above 0 get no entry.
     */
    private void updatePlayerMap(Player player) {
        if (player != null) {
            if (player.isYou) {
                mPlayerMe = player;
            }
            mPlayersMap.put(player.number, player);
            if (player.user != null && player.user.uid > 0) {
                mPlayerSeatMap.put(String.valueOf(player.user.uid), player.number);
            }
        }
    }

    /**
     * Resets speaking and vote state between phases. Both speaker seats go to 0, votes are
     * cleared, every player gets voiceSpeaking false and vote true, and mDayDrawVote goes off.
     * Cancelling mClearVoteRunnable stops an old vote timeout from firing inside a later phase.
     */
    private void clearPlayerSpeaking() {
        mSpeakingNumber = 0;
        mNextSpeakingNumber = 0;
        mVoteMap.clear();
        for (Integer number : mPlayersMap.keySet()) {
            Player player = mPlayersMap.get(number);
            if (player != null) {
                player.voiceSpeaking = false;
                player.vote = true;
            }
        }
        mDayDrawVote = false;

        removeDelayed(mClearVoteRunnable);

        if (mPlayersLeftAdapter != null) {
            mPlayersLeftAdapter.clear();
        }

        if (mPlayersRightAdapter != null) {
            mPlayersRightAdapter.clear();
        }

        // The next speaker was zeroed above, so this always stops the waveform.
        if (mNextSpeakingNumber == 0) {
            onVoiceDone();
        }
    }

    /**
     * Rebuilds the board from a snapshot: seat count from the user list, pull addresses, the
     * sheriff flag, then the current phase, race markers and the controls for a player or a
     * watcher.
     */
    @Override
    protected void doImageRecovery(ImageRecoveryMessage message) {
        super.doImageRecovery(message);
        LogUtils.d("room", "doImageRecovery websocket");
        if (message.users != null) {
            mPlayerCount = message.users.size();
            resetPlayers();

            mReceiveUrls = new ArrayList<>(mPlayerCount);
            mPublishUrl = message.push;
            int leftPlayerCount = getLeftPlayerCount();

            for (int i = 0; i < mPlayerCount; i++) {
                User user = message.users.get(i);
                // Pull addresses are stored by list position and startPull reads entry speaker -
                // 1, so the users list has to be in seat order for each seat to pull its own
                // stream.
                mReceiveUrls.add(user.pull);
                Player player = user.convert();
                if (message.sheriff == player.number) {
                    player.sheriff = true;
                }
                updatePlayerMap(player);
                if (i < leftPlayerCount) {
                    mPlayersLeft.set(i, player);
                } else {
                    mPlayersRight.set(mPlayerCount - i - 1, player);
                }
            }

            if (message.isNight()) {
                if (message.day > 1) {//第一天夜晚不显示
                    // A NightMessage of type 6 is built only when none is held; the night is then
                    // redrawn with a zero countdown.
                    if (mNightMessage == null) {
                        mNightMessage = new NightMessage();
                        mNightMessage.type = 6;
                        mNightMessage.day = message.day;
                    }
                    doNight(message.day, 0);
                }
            } else if (message.isDay() || message.isSheriff()) {
                // Day and sheriff phases share the day screen; a DayMessage of type 65 is built
                // only when none is held, so getDay and the death handlers have a day to read.
                if (mDayMessage == null) {
                    mDayMessage = new DayMessage();
                    mDayMessage.day = message.day;
                    mDayMessage.type = 65;
                }
                doDay(message.day, 0);
            } else {
                clearPlayerRunForSheriff();
            }

            showRunForSheriffPlayers(message.participants);

            if (!isWatchUser()) {
                // A living player with an empty status keeps the more panel, with the expose
                // option shown for wolves; a dead player, or any non-empty status, gets the
                // back-home control.
                if (!isMeDead() && TextUtils.isEmpty(message.status)) {
                    btnMoreContainer.setShowMore(llAction);
                    btnMoreContainer.setExposeSelfVisible(isMeWolf());
                } else {
                    btnMoreContainer.setControlBackHome();
                }
                qsbk.app.werewolf.utils.AccountManager.getInstance().setMoreTimeCardCount(message.moreTimeCardCount);
                showMoreTimeBtn();
            } else {
                initComment();
                btnDone.showAndBindEventType("comment", R.drawable.room_comment);
            }
        }
        if (!TextUtils.isEmpty(message.area)) {
            mArea = message.area;
        }
        onUpdateRoomNum();
    }

    @Override
    protected void handleMessage(BaseMessage msg) {
        // onDestroy sets these collections to null, so messages that still arrive afterwards are
        // dropped here.
        if (mPlayersLeft == null || mPlayersRight == null || mPlayersMap == null) {
            return;
        }
        LogUtils.d("room", "room websocket handle message " + msg.type);
        switch (msg.type) {
            // Seat events; updateSeat explains what each of these types changes.
            case 1:
            case 2:
                updateSeat((Message) msg);
                break;

            case 5:
                updateSeat((Message) msg);
                // The countdown and the RoleConfirmDialog confirm are shown only for my own seat.
                // Other seats only update the board.
                if (isMe(((Message) msg).number)) {
                    startCountDown(((CountDownMessage) msg).count);
                    onInfoConfirm((CountDownMessage) msg, RoleConfirmDialog.class);
                }
                break;

            case 6:
                doNight((NightMessage) msg);
                break;

            case 7:
                doDay((DayMessage) msg);
                break;

            case 14:
                closeInfoConfirmDialog();
                doSpeaking((SpeakingMessage) msg);
                break;

            // Same as 14, except that when the speaker's known role is wolf-family, all race
            // markers, the race button and any selected seat are cleared first.
            case 24:
                if (mPlayersMap != null && mPlayersMap.get(((SpeakingMessage) msg).number) != null
                        && qsbk.app.werewolf.utils.GameUtils.isWolfFamily(mPlayersMap.get(((SpeakingMessage) msg).number).role)) {
                    clearPlayerRunForSheriff();
                    btnSheriff.hideAndUnbindEventType();
                    mPlayersLeftAdapter.setSelectItem(-1);
                    mPlayersRightAdapter.setSelectItem(-1);
                }
                closeInfoConfirmDialog();
                doSpeaking((SpeakingMessage) msg);
                break;

            case 16: {
                showStatus(R.drawable.room_night);
                SeerCheckResultMessage seerCheckResultMessage = (SeerCheckResultMessage) msg;
                if (mPlayersMap.containsKey(seerCheckResultMessage.number)) {
                    Player player = mPlayersMap.get(seerCheckResultMessage.number);
                    // The check result only overwrites an unknown role or an earlier check mark,
                    // so a role already revealed is kept. A wolf result stores wolf_checked and
                    // anything else stores human.
                    if (player != null && (TextUtils.isEmpty(player.role)
                            || qsbk.app.werewolf.utils.GameUtils.isWolfChecked(player.role)
                            || qsbk.app.werewolf.utils.GameUtils.isHuman(player.role))) {
                        if (seerCheckResultMessage.isWolf()) {
                            player.role = "wolf_checked";
                        } else {
                            player.role = "human";
                        }
                    }
                }
                clearPlayerSpeaking();
                startCountDown(((CountDownMessage) msg).count);
                doRemainCountDown((CountDownMessage) msg);
                onInfoConfirm((CountDownMessage) msg, SeerCheckResultDialog.class);
                // The SeerCheckResultDialog confirm closes by itself after 5 s.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        closeInfoConfirmDialog();
                    }
                }, 5000);
                break;
            }

            case 17:
            case 93:
                startCountDown(((CountDownMessage) msg).count);
                onInfoConfirm((CountDownMessage) msg, WitchSaveDialog.class);
                doRemainCountDown((CountDownMessage) msg);
                break;

            case 19:
                doUpdateVoteOntime((VoteMessage) msg);
                break;

            // 25 starts the vote music and stops the background light, then falls through into the
            // shared onVote call with 18, 20, 21, 22 and 53.
            case 25:
                playBgMusic(R.raw.bg_vote);
                cancelBackgroundLightAnim();
            case 18:
            case 20:
            case 21:
            case 22:
            case 53:
                onVote((CountDownMessage) msg);
                break;
            case 23:
                // The shooter's role is shown as H, speaking ends, the target is marked dead with
                // PlayerOutDialog, and the shot sound plays.
                hideStatus();
                setPlayerRole(((VoteMessage) msg).from, "H");
                if (!isWatchUser()) {
                    btnDone.hideAndUnbindEventType();
                }
                clearPlayerSpeaking();
                updateDeadPlayer((VoteMessage) msg);
                playAloneMusic(R.raw.bg_hunter_kill);
                break;

            case 27:
                doVoteResult((VoteResultMessage) msg);
                break;

            case 28:
                doGameOver((GameOverMessage) msg);
                break;

            // 92 hides btnDone and records the last guarded seat, then falls into 29, which shows
            // night status and restarts the remaining countdown. That in turn falls into 83, which
            // clears speaking and shows WerewolfKillResultDialog with the message count.
            case 92:
                btnDone.hideAndUnbindEventType();
                mPlayersLeftAdapter.setLastGuardNumber(((CountDownMessage) msg).number);
            case 29:
                showStatus(R.drawable.room_night);
                doRemainCountDown((CountDownMessage) msg);
            case 83:
                showStatus(R.drawable.room_night);
                clearPlayerSpeaking();
                startCountDown(((CountDownMessage) msg).count);
                onInfoConfirm((CountDownMessage) msg, WerewolfKillResultDialog.class);
                break;

            case 30:
                // Only watchers react here: they get the comment bar, the comment button and the
                // back-home control.
                if (isWatchUser()) {
                    initComment();
                    btnDone.showAndBindEventType("comment", R.drawable.room_comment);
                    btnMoreContainer.setControlBackHome();
                }
                break;

            case 32:
                updateDeadPlayer((CountDownMessage) msg);
                break;

            case 38: {
                // Addresses are only stored here; they take effect at the next startPush or
                // startPull.
                StreamAddressMessage streamAddressMessage = (StreamAddressMessage) msg;
                mPullTemplate = streamAddressMessage.pullTemplate;
                mReceiveUrls = streamAddressMessage.getPullAddresses();
                mPublishUrl = streamAddressMessage.getPushAddress();
                break;
            }

            case 42:
                // Marks the local seat dead, hides the expose option and switches to the back-home
                // control.
                if (mPlayerMe != null) {
                    updateDeadPlayer(mPlayerMe.number, true);
                }
                btnMoreContainer.setExposeSelfVisible(false);
                btnMoreContainer.setControlBackHome();
                break;
            case 45:
            case 46:
                updateSeat((Message) msg);
                break;
            case 47:
                showLoadingBar(0);
                break;
            case 50:
                if (mBarrageLayout != null) {
                    mBarrageLayout.addBarrage((CommentMessage) msg);
                }
                break;
            case 51:
                // The watcher count label is hidden when the count is 0.
                int count = ((WatcherCountMessage) msg).count;
                tvWatcherCount.setText(String.valueOf(count));
                tvWatcherCount.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
                break;
            case 52:
                doImageRecovery((ImageRecoveryMessage) msg);
                break;
            case 55:
                doRunForSheriff((CountDownMessage) msg);
                break;
            case 57:
                // 57 plays vote music, hides the race button and closes any dialog, then falls
                // through into the shared onVote call with 61, 62 and 70.
                playBgMusic(R.raw.bg_vote);
                btnSheriff.setVisibility(View.GONE);
                cancelBackgroundLightAnim();
                closeInfoConfirmDialog();
            case 61:
            case 62:
            case 70:
                onVote((CountDownMessage) msg);
                break;
            case 59:
                doRunForSheriffVoteResult((RunForSheriffVoteResultMessage) msg);
                break;
            case 60:
                doOntimeToRunForSheriff((OntimeToRunForSheriffMessage) msg);
                break;
            case 63:
                doSheriffHandleBadgeVoteResult((VoteMessage) msg);
                break;
            case 65:
                doSimpleDay((DayMessage) msg);
                break;
            case 66:
                // Daytime deaths reuse mDayMessage, building one for getCurrentDay if none is
                // held, so doDead shows them the same way as night deaths. Pending speech, race
                // markers and buttons are then cleared.
                closeInfoConfirmDialog();
                DayDeadMessage dayDeadMessage = (DayDeadMessage) msg;
                if (mDayMessage == null) {
                    mDayMessage = new DayMessage();
                    mDayMessage.day = getCurrentDay();
                    mDayMessage.type = 65;
                }
                mDayMessage.killed = dayDeadMessage.killed;
                mDayMessage.count = dayDeadMessage.count;
                mDayMessage.speaking = 0;//清除发言者

                startCountDown(mDayMessage.count);
                doDead(mDayMessage);
                clearPlayerRunForSheriff();
                notifyDataSetChanged();
                removeDelayed(mShowStopSpeakingBtnRunnable);
                btnSheriff.hideAndUnbindEventType();
                if (!isWatchUser()) {
                    btnDone.hideAndUnbindEventType();
                }
                break;
            case 67:
                doRunForSheriffResult((RunForSheriffResultMessage) msg);
                break;
            case 69:
                // The revealed wolf's role shows as W, it is marked dead with
                // WerewolfSuicideDialog, and all streams stop. If the local player is now a dead
                // wolf, the race button and expose option go, and btnDone is hidden unless the
                // local seat is the current speaker.
                hideStatus();
                setPlayerRole(((CountDownMessage) msg).number, "W");
                updateDeadPlayer((CountDownMessage) msg);
                stopPullAndPush();
                if (isMeDead() && isMeWolf()) {
                    btnSheriff.hideAndUnbindEventType();
                    if (!isMe(mSpeakingNumber)) {
                        removeDelayed(mShowStopSpeakingBtnRunnable);
                        if (!isWatchUser()) {
                            btnDone.hideAndUnbindEventType();
                        }
                    }
                    btnMoreContainer.setExposeSelfVisible(false);
                }
                playAloneMusic(R.raw.bg_wolf_suicide);
                break;
            case 72:
                joinVoiceChat();
                break;
            case 74:
                doReviewSingle((ReviewSingleMessage) msg);
                break;
            case 75:
                doReviewMulti((ReviewMultiMessage) msg);
                break;
            case 76:
                ShowRoleMessage roleMessage = (ShowRoleMessage) msg;
                startCountDown(roleMessage.count);
                // The role is always recorded on the board. The ShowRoleDialog confirm appears only
                // when the message asks for a window.
                if (roleMessage.isShowWindow()) {
                    onInfoConfirm(roleMessage, ShowRoleDialog.class);
                }
                setPlayerRole(roleMessage.number, roleMessage.role);
                notifyDataSetChanged();
                break;
            case 77:
                // Each death is marked without refreshing, then a single refresh follows.
                DeadMessage deadMessage = (DeadMessage) msg;
                startCountDown(deadMessage.count);
                if (deadMessage.deads != null && deadMessage.deads.size() > 0) {
                    for (int i = 0; i < deadMessage.deads.size(); i++) {
                        updateDeadPlayer(deadMessage.deads.get(i), false);
                    }
                    notifyDataSetChanged();
                }
                if (deadMessage.isShowWindow()) {
                    onInfoConfirm(deadMessage, DeadInfoDialog.class);
                }
                break;
            case 78:
                // Like 23, except the shooter's role is only set when the message carries a role.
                hideStatus();
                GunKillMessage gunKillMessage = (GunKillMessage) msg;
                if (!TextUtils.isEmpty(gunKillMessage.role)) {
                    setPlayerRole(gunKillMessage.from, "H");
                }
                if (!isWatchUser()) {
                    btnDone.hideAndUnbindEventType();
                }
                clearPlayerSpeaking();

                updateDeadPlayer(gunKillMessage);
                playAloneMusic(R.raw.bg_hunter_kill);
                break;
            case 79:
                // The cup animation is only for players, not watchers.
                if (!isWatchUser()) {
                    showIncreaseExpAnim(((CupsMessage) msg).cups, true);
                }
                break;
            case 80:
                showStatus(R.drawable.ic_status_wolf_younger_brother_kill);
                break;
            case 81:
                onVote((CountDownMessage) msg);
                break;
            case 82:
                CountDownMessage countDownMessage = (CountDownMessage) msg;
                startCountDown(countDownMessage.count);
                onInfoConfirm(countDownMessage, qsbk.app.werewolf.b.WitchSaveMultiAttackDialog.class);
                doRemainCountDown(countDownMessage);
                break;
            case 84:
                onVote((CountDownMessage) msg);
                break;
            case 86:
                btnDone.hideAndUnbindEventType();
                showStatus(R.drawable.room_night);
                doRemainCountDown((CountDownMessage) msg);
                startCountDown(((CountDownMessage) msg).count);
                onInfoConfirm((CountDownMessage) msg, qsbk.app.werewolf.b.BlackMarketeerSendGiftDialog.class);
                break;
            case 87:
                onInfoConfirm((CountDownMessage) msg, BlackMarketeerGiftDialog.class);
                break;
            case 88:
                doBlackMarketeerSkill(msg, R.string.black_marketeer_skill_seer_check);
                break;
            case 89:
                doBlackMarketeerSkill(msg, R.string.black_marketeer_skill_doctor_kill);
                break;
            case 90:
                doBlackMarketeerSkill(msg, R.string.black_marketeer_skill_hunter_kill);
                break;
            case 91:
                doReviewNew((ReviewNewMessage) msg);
                break;
            case 94:
                doOfflinePunish((CountDownMessage) msg);
                break;
            // 107 goes straight to the superclass doError, skipping this class's override that
            // clears the selection; 999 goes through that override.
            case 107:
                super.doError((ErrorMessage) msg);
                break;
            case 108:
                // When the race vote is cancelled, race participants get the race button back.
                // mPlayerMe is non-null here because the watcher check runs first.
                showStatus(R.drawable.ic_status_cancel_run_for_sheriff_vote);
                RunForSheriffResultMessage runForSheriffResultMessage = (RunForSheriffResultMessage) msg;
                startCountDown(runForSheriffResultMessage.count);

                if (!isWatchUser() && runForSheriffResultMessage.participants != null && runForSheriffResultMessage.participants.contains(mPlayerMe.number)) {
                    btnSheriff.setVisibility(View.VISIBLE);
                }

                stopPullAndPush();
                break;
            case 111:
                doUseMoreTimeCardResult(msg);
                break;
            case 113://使用道具
                doProps(msg);
                break;
            case 999:
                doError((ErrorMessage) msg);
                break;
        }
    }

    /**
     * Stores the card count carried by the message and redraws the more-time button.
     */
    private void doProps(BaseMessage msg) {
        PropsMessage message = (PropsMessage) msg;
        qsbk.app.werewolf.utils.AccountManager.getInstance().setMoreTimeCardCount(message.moreTimeCardCount);
        showMoreTimeBtn();
    }

    private void doOfflinePunish(CountDownMessage msg) {
        onInfoConfirm(msg, qsbk.app.werewolf.b.OfflinePunishDialog.class);
    }

    /**
     * Uses the normal vote setup, then formats strRes with the message's times value into the
     * status text, shown on top of the status image.
     */
    private void doBlackMarketeerSkill(BaseMessage msg, int strRes) {
        BlackMarketeerSkillMessage skillMessage = (BlackMarketeerSkillMessage) msg;
        onVote(skillMessage);
        tvStatus.setText(ThemeUtils.getRealResStr(strRes, skillMessage.times));
        tvStatus.setVisibility(View.VISIBLE);
    }

    /**
     * Reveals a seat's role on the board. The local seat keeps its own role, but every known seat
     * is flagged noNeedHideRole, which doSpeaking and doAvatarClicked read.
     */
    private void setPlayerRole(int number, String role) {
        if (mPlayersMap.containsKey(number)) {
            Player player = mPlayersMap.get(number);
            if (player != null) {
                if (!isMe(player.number)) {
                    player.role = role;
                }
                player.noNeedHideRole = true;
            }
        }
    }

    /**
     * Drops any selected seat on both columns before the superclass handles the error.
     */
    @Override
    protected void doError(ErrorMessage message) {
        mPlayersLeftAdapter.setSelectItem(-1);
        mPlayersRightAdapter.setSelectItem(-1);
        notifyDataSetChanged();
        super.doError(message);
    }

    /**
     * Badge handover result. The new holder, if one is named and known, becomes sheriff, and the
     * giver in from loses the badge; both lose their race markers.
     */
    private void doSheriffHandleBadgeVoteResult(VoteMessage message) {
        hideStatus();
        clearPlayerSpeaking();
        startCountDown(message.count);
        onInfoConfirm(message, SheriffInfoDialog.class);
        if (!isWatchUser()) {
            btnDone.hideAndUnbindEventType();
        }

        if (message.number > 0 && mPlayersMap.containsKey(message.number)) {
            Player sheriff = mPlayersMap.get(message.number);
            if (sheriff != null) {
                sheriff.clearRunForSheriff();
                sheriff.sheriff = true;
            }
        }

        if (mPlayersMap.containsKey(message.from)) {
            Player player = mPlayersMap.get(message.from);
            if (player != null) {
                player.clearRunForSheriff();
                player.sheriff = false;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Updates one seat's race marker as players join or leave the race.
     */
    private void doOntimeToRunForSheriff(OntimeToRunForSheriffMessage message) {
        if (mPlayersMap.containsKey(message.number)) {
            Player player = mPlayersMap.get(message.number);
            if (player != null) {
                player.runForSheriff = message.isParticipate();
            }
        }
        notifyDataSetChanged();
    }

    private void doRunForSheriffVoteResult(final RunForSheriffVoteResultMessage msg) {
        // Ends the race vote phase: buttons hide, streams stop and the countdown restarts before
        // the result dialogs.
        btnSheriff.setVisibility(View.INVISIBLE);
        if (!isWatchUser()) {
            btnDone.hideAndUnbindEventType();
        }
        hideStatus();
        stopPullAndPush();
        startCountDown(msg.count);

        // If nobody or everybody ran, the RunForSheriffResultDialog confirm is shown straight away.
        // With votes, VoteResultDialog shows the votes for 7 s and then either
        // RunForSheriffResultDialog (result reached) or RunForSheriffDrawDialog.
        if (msg.isNobodyRunFor() || msg.isAllRunFor()) {
            onInfoConfirm(msg, RunForSheriffResultDialog.class);
            btnSheriff.hideAndUnbindEventType();
        } else {
            if (msg.vote != null && msg.vote.size() > 0) {
                onInfoConfirm(msg, VoteResultDialog.class);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (msg.isRunForResult()) {
                            btnSheriff.hideAndUnbindEventType();
                            onInfoConfirm(msg, RunForSheriffResultDialog.class);
                        } else {
                            onInfoConfirm(msg, RunForSheriffDrawDialog.class);
                        }
                    }
                }, VOTE_RESULT_SHOW_TIME);
            } else {
                btnSheriff.hideAndUnbindEventType();
                onInfoConfirm(msg, RunForSheriffResultDialog.class);
            }
        }

        // Markers are cleared after the dialogs are scheduled. On a first draw, the tied seats in
        // result are marked as running again, and the elected seat, if known, gets the sheriff
        // flag.
        clearPlayerRunForSheriff();

        if (msg.isRunForFirstDraw() && msg.result != null) {
            for (int i = 0; i < msg.result.size(); i++) {
                int number = msg.result.get(i);
                if (mPlayersMap.containsKey(number)) {
                    Player player = mPlayersMap.get(number);
                    if (player != null) {
                        player.setRunForSheriff();
                    }
                }
            }
        }

        if (mPlayersMap.containsKey(msg.number)) {
            Player player = mPlayersMap.get(msg.number);
            if (player != null) {
                player.sheriff = true;
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Removes the race marker from every known player without refreshing; the callers refresh.
     */
    private void clearPlayerRunForSheriff() {
        for (Integer number : mPlayersMap.keySet()) {
            Player player = mPlayersMap.get(number);
            if (player != null) {
                player.clearRunForSheriff();
            }
        }
    }

    private void doRunForSheriffResult(RunForSheriffResultMessage message) {
        clearPlayerRunForSheriff();
        showRunForSheriffPlayers(message.participants);
    }

    /**
     * Marks each listed seat as running, then refreshes; a null list only refreshes.
     */
    private void showRunForSheriffPlayers(List<Integer> participants) {
        if (participants != null) {
            for (int i = 0; i < participants.size(); i++) {
                int number = participants.get(i);
                if (mPlayersMap.containsKey(number)) {
                    Player player = mPlayersMap.get(number);
                    if (player != null) {
                        player.setRunForSheriff();
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Opens the sheriff race: day background, race music, streams stopped. Players get the join
     * button and a btnDone cancel. After message.count seconds the status hides, btnDone unbinds,
     * and btnSheriff is unbound only if the player did not join. For example, count 15 runs this
     * cleanup 15000 ms later.
     */
    private void doRunForSheriff(CountDownMessage message) {
        setRoomBackground(R.drawable.room_background_day);
        cancelBackgroundLightAnim();
        playBgMusic(R.raw.bg_sheriff);

        stopPullAndPush();
        clearPlayerSpeaking();
        startCountDown(message.count);
        hideTvSpeaking();

        showStatus(R.drawable.room_run_for_sheriff);
        if (!isWatchUser()) {
            btnSheriff.showAndBindEventType("run_for_sheriff", 0);
            btnSheriff.setSelected(false);

            btnDone.showAndBindEventType("cancel_run_for_sheriff", R.drawable.room_cancel_run_for_sheriff);
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                hideStatus();
                if (!isWatchUser()) {
                    if (!btnSheriff.isTag("cancel_run_for_sheriff")) {
                        btnSheriff.hideAndUnbindEventType();
                    }
                    btnDone.hideAndUnbindEventType();
                    LogUtils.d("room", "run for sheriff btn done gone");
                }
            }
        }, message.count * 1000);
        LogUtils.d("room", "do run for sheriff " + message.count);
    }

    /**
     * Shows the night's remaining time once msg.count seconds have passed. Example: night count
     * 60, shown 20 s ago, msg.count 15 gives 20 + 15 = 35 < 60, so after 15 s the countdown
     * restarts at 60 - 35 = 25. A null msg restarts it at once; past the night's end nothing is
     * posted.
     */
    private void doRemainCountDown(CountDownMessage msg) {
        removeDelayed(mRemainCountDownRunnable);
        if (mNightMessage != null) {
            int delay = 0;
            if (msg != null) {
                delay = msg.count;
            }
            long count = (System.currentTimeMillis() - mNightMessage.showTime) / 1000 + delay;
            if (mNightMessage.count > count) {
                postDelayed(mRemainCountDownRunnable, delay * 1000);
            }
        }
    }

    /**
     * Restarts the countdown with the night's remaining seconds, and does nothing once the night's
     * count has run out.
     */
    private Runnable mRemainCountDownRunnable = new Runnable() {
        @Override
        public void run() {
            if (mNightMessage != null) {
                long count = (System.currentTimeMillis() - mNightMessage.showTime) / 1000;
                if (mNightMessage.count > count) {
                    count = mNightMessage.count - count;
                    startCountDown(count);
                }
            }
        }
    };

    /**
     * Switches the message list to a ReviewAdapter over the message's items, putting the text of
     * an untitled first entry in front. It then calls release, which disconnects the socket and
     * frees the player, and shows the more panel.
     */
    protected void doReview(ReviewMessage message) {
        List<ReviewItem> reviewItems = message.list;
        if (reviewItems == null) {
            reviewItems = new ArrayList<>();
        }
        if (mItems.size() > 0) {
            ReviewSingleMessage item = mItems.get(0);
            if (TextUtils.isEmpty(item.title)) {
                ReviewItem reviewItem = new ReviewItem();
                reviewItem.text = item.msg;
                reviewItems.add(0, reviewItem);
            }
        }
        qsbk.app.werewolf.a.ReviewAdapter adapter = new qsbk.app.werewolf.a.ReviewAdapter(this, reviewItems, mPlayersMap);
        mMessagesRecyclerView.setAdapter(adapter);
        release();
        btnMoreContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces all review entries and scrolls to the end, then calls release, which disconnects
     * the socket and frees the video player.
     */
    protected void doReviewNew(ReviewNewMessage message) {
        mItems.clear();
        if (message.list != null) {
            mItems.addAll(message.list);
        }
        if (mMessageAdapter != null) {
            mMessageAdapter.notifyDataSetChanged();
        }
        mMessagesRecyclerView.smoothScrollToPosition(mItems.size());

        release();
        btnMoreContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Appends one review entry and scrolls to the new end.
     */
    private void doReviewSingle(ReviewSingleMessage message) {
        mItems.add(message);
        if (mMessageAdapter != null) {
            mMessageAdapter.notifyDataSetChanged();
        }
        mMessagesRecyclerView.smoothScrollToPosition(mItems.size());
    }

    protected void doReviewMulti(ReviewMultiMessage message) {
        mItems.clear();
        if (message.list != null) {
            mItems.addAll(message.list);
        }
        if (mMessageAdapter != null) {
            mMessageAdapter.notifyDataSetChanged();
        }
        mMessagesRecyclerView.smoothScrollToPosition(mItems.size());
    }

    /**
     * Common setup for every vote or action phase: speaking cleared, streams stopped, countdown
     * started, vote mode set on both adapters, and mClearVoteRunnable scheduled for message.count
     * seconds. The switch then picks the status image and btnDone event by type; 18 closes the
     * dialog and falls through into 89.
     */
    private void onVote(CountDownMessage message) {
        clearPlayerSpeaking();
        mStopPushState = "stop for vote";
        stopPullAndPush();
        startCountDown(message.count);

        mPlayersLeftAdapter.setVote(message.type);
        mPlayersRightAdapter.setVote(message.type);

        hideTvSpeaking();
        postDelayed(mClearVoteRunnable, message.count * 1000);
        switch (message.type) {
            case 18:
                closeInfoConfirmDialog();
            case 89:
                showStatus(R.drawable.ic_status_doctor_ask_kill);
                if (!isWatchUser()) {
                    if (!isMeDead()) {
                        btnDone.showAndBindEventType("doctor_kill", R.drawable.room_cancel);
                    } else {
                        btnDone.hideAndUnbindEventType();
                    }
                }
                doRemainCountDown(message);
                break;
            case 20:
                // Wolf phase: status and hint shown, music stopped, and anyone not dead joins
                // voice chat, which binds btnDone to push-to-talk for players.
                showStatus(R.drawable.ic_status_wolf_vote);
                stopBgMusic();
                tvStatus.setText(ThemeUtils.getRealResId(R.string.wolf_kill_tips));
                tvStatus.setVisibility(View.VISIBLE);
                btnDone.hideAndUnbindEventType();
                if (!isMeDead()) {
                    joinVoiceChat();
                }
                break;
            case 21:
            case 88:
                showStatus(R.drawable.ic_status_seer);
                btnDone.hideAndUnbindEventType();
                doRemainCountDown(message);
                break;
            case 22:
            case 90:
                if (mPlayerMe != null && qsbk.app.werewolf.utils.GameUtils.isWolfKing(mPlayerMe.role)) {
                    showStatus(R.drawable.ic_status_wolf_king);
                } else {
                    showStatus(R.drawable.ic_status_hunter);
                }
                btnDone.showAndBindEventType("hunter_kill", R.drawable.room_cancel);
                break;
            case 25:
                showStatus(R.drawable.ic_status_vote);
                DayVoteMessage dayVoteMessage = (DayVoteMessage) message;
                // A non-empty voted list marks a re-vote; the listed seats lose their vote flag.
                mDayDrawVote = dayVoteMessage.voted != null && dayVoteMessage.voted.size() > 0;
                if (mDayDrawVote) {
                    for (int i = 0; i < dayVoteMessage.voted.size(); i++) {
                        int number = dayVoteMessage.voted.get(i);
                        if (mPlayersMap.containsKey(number)) {
                            Player player = mPlayersMap.get(number);
                            if (player != null) {
                                player.vote = false;
                            }
                        }
                    }
                }

                if (!isWatchUser()) {
                    // Pass is offered only to a living player whose idiot role has not been shown
                    // and who may vote; in a re-vote that needs the local vote flag. mPlayerMe is
                    // non-null since the watcher check comes first.
                    if (!isMeDead() && !mPlayerMe.isAlreadyShowedIdiotRole() && (!mDayDrawVote || mPlayerMe.vote)) {
                        btnDone.showAndBindEventType("day_vote", R.drawable.room_cancel);
                    } else {
                        btnDone.hideAndUnbindEventType();
                    }
                }
                break;
            case 53:
                showStatus(R.drawable.ic_status_guard);
                btnDone.showAndBindEventType("protect", R.drawable.room_cancel);
                doRemainCountDown(message);
                break;
            case 57:
                showStatus(R.drawable.ic_status_run_for_sheriff_vote);
                // Race vote: the listed voters lose their vote flag, participants are marked
                // again, and pass is offered only when the local player may vote in the race.
                RunForSheriffVoteMessage runForSheriffVoteMessage = (RunForSheriffVoteMessage) message;

                clearPlayerRunForSheriff();

                if (runForSheriffVoteMessage.votes != null) {
                    for (int i = 0; i < runForSheriffVoteMessage.votes.size(); i++) {
                        int number = runForSheriffVoteMessage.votes.get(i);
                        if (mPlayersMap.containsKey(number)) {
                            Player player = mPlayersMap.get(number);
                            if (player != null) {
                                player.vote = false;
                            }
                        }
                    }
                }

                showRunForSheriffPlayers(runForSheriffVoteMessage.participants);

                if (!isWatchUser()) {
                    if (mPlayerMe.isRunForSheriffVote()) {
                        btnDone.showAndBindEventType("run_for_sheriff_vote_to", R.drawable.room_cancel);
                    } else {
                        btnDone.hideAndUnbindEventType();
                    }
                }
                break;
            case 61:
                // 61 only shows the badge status; 62 also offers tearing up the badge.
                showStatus(R.drawable.room_sheriff_handle_badge);
                btnDone.hideAndUnbindEventType();
                break;
            case 62:
                showStatus(R.drawable.room_sheriff_handle_badge);
                btnDone.showAndBindEventType("sheriff_handle_badge_vote_to", R.drawable.room_tear_up_sheriff);
                break;
            case 70:
                // The sheriff chooses the order with two buttons that send -1 for left and 1 for
                // right. Any other player whose seat is the message's left or right seat calls
                // doSpeakingStream with no speaker and itself as next, which sets up the
                // pre-speaking preview 3 s later.
                showStatus(R.drawable.ic_status_sheriff_decide_speaking_order);
                SheriffDecideSpeakingOrderMessage sheriffDecideSpeakingOrderMessage = (SheriffDecideSpeakingOrderMessage) message;
                if (mPlayerMe != null && mPlayerMe.isSheriff()) {
                    btnOrder.addEvent("sheriff_decide_speaking_order", sheriffDecideSpeakingOrderMessage.getOrderLeft(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onBtnDoneClick();
                            btnOrder.hideAndUnbindEventType();
                            sendMessage(SheriffDecideSpeakingOrderSetMessage.create(-1));
                        }
                    });
                    btnOrder.showAndBindEventType("sheriff_decide_speaking_order", R.drawable.room_order_left);

                    btnDone.addEvent("sheriff_decide_speaking_order", sheriffDecideSpeakingOrderMessage.getOrderRight(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onBtnDoneClick();
                            btnOrder.hideAndUnbindEventType();
                            sendMessage(SheriffDecideSpeakingOrderSetMessage.create(1));
                        }
                    });
                    btnDone.showAndBindEventType("sheriff_decide_speaking_order", R.drawable.room_order_right);
                } else {
                    btnOrder.hideAndUnbindEventType();
                    int speakingNumber = 0;
                    if (isMe(sheriffDecideSpeakingOrderMessage.left)) {
                        speakingNumber = sheriffDecideSpeakingOrderMessage.left;
                    } else if (isMe(sheriffDecideSpeakingOrderMessage.right)) {
                        speakingNumber = sheriffDecideSpeakingOrderMessage.right;
                    }
                    if (speakingNumber > 0) {
                        doSpeakingStream(0, speakingNumber);
                    }
                }
                break;
            case 81:
                showStatus(R.drawable.ic_status_wolf_younger_brother_vote);
                break;
            case 84:
                showStatus(R.drawable.ic_status_black_marketeer_vote);
                btnDone.showAndBindEventType("black_marketeer_gift", R.drawable.room_cancel);
                doBlackMarketeerVote((BlackMarketeerVoteMessage) message);
                break;
        }
    }

    /**
     * Shows the gift list under the status. The stub inflates on first use, the adapter is created
     * once and only has its items replaced later, and the gift selection resets every time. A tap
     * sends the selected seat and gift only when a seat is selected.
     */
    private void doBlackMarketeerVote(BlackMarketeerVoteMessage message) {
        ViewStub viewStub = (ViewStub) findViewById(R.id.stub_status);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.view_stub_status);
            viewStub.inflate();
        }
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.status_recycler);
        recyclerView.setVisibility(View.VISIBLE);

        List<String> gifts = message.gifts;
        if (mStatusAdapter == null) {
            mStatusAdapter = new GiftAdapter(this, gifts);
            mStatusAdapter.setOnItemClickListener(new qsbk.app.werewolf.a.OnItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    int number = getSelectedItem();
                    if (number > 0) {
                        sendMessage(VoteMsg.createBlackMarketeerVoteToMessage(number, mStatusAdapter.getSelectedGift()));
                    }
                }
            });
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            recyclerView.setAdapter(mStatusAdapter);
        } else {
            mStatusAdapter.updateItems(gifts);
        }
        mStatusAdapter.clearSelectedGift();
        startCountDown(message.count);
        doRemainCountDown(message);
    }

    /**
     * Runs when a vote phase's time is up. For players it clears the status, btnDone (unless it is
     * bound to push-to-talk), a visible race button and speaking state; watchers keep everything.
     */
    private Runnable mClearVoteRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isWatchUser()) {
                hideStatus();
                if (!btnDone.isTag("voice")) {
                    btnDone.hideAndUnbindEventType();
                }
                if (btnSheriff.getVisibility() == View.VISIBLE) {
                    btnSheriff.hideAndUnbindEventType();
                }
                clearPlayerSpeaking();
            }
        }
    };

    /**
     * Shows the vote result. With one result and more than 7 s left, that seat is marked dead 7 s
     * later with the remaining count: count 10 becomes 3 for the PlayerOutDialog that follows.
     */
    private void doVoteResult(final VoteResultMessage msg) {
        hideStatus();
        if (!isWatchUser()) {
            btnDone.hideAndUnbindEventType();
        }
        clearPlayerSpeaking();
        startCountDown(msg.count);
        onInfoConfirm(msg, VoteResultDialog.class);

        if (msg.result != null && msg.result.size() == 1 && msg.count > VOTE_RESULT_SHOW_TIME / 1000) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    msg.number = msg.result.get(0);
                    msg.count = msg.count - VOTE_RESULT_SHOW_TIME / 1000;
                    updateDeadPlayer(msg);
                }
            }, VOTE_RESULT_SHOW_TIME);
        }
    }

    /**
     * Winds the room down: streams stop, the in-game flag and floating service end, and all roles
     * are revealed. Controls shrink to review and back-home, then the result status, experience
     * and replay option appear, and a game_over broadcast carries message.win.
     */
    private void doGameOver(GameOverMessage message) {
        mStopPushState = "stop when game over";
        stopPullAndPush();

        closeInfoConfirmDialog();

        qsbk.app.werewolf.utils.AccountManager.getInstance().setInGame(false);
        if (mContext != null) {
            Intent service = new Intent(mContext.getApplicationContext(), FlowViewService.class);
            mContext.stopService(service);
        }

        if (!isWatchUser()) {
            qsbk.app.core.utils.PreferenceUtils.instance().putBoolean("refresh_game_area", true);
        }

        mPlayersLeftAdapter.setHideRole(false);
        mPlayersRightAdapter.setHideRole(false);

        clearPlayerSpeaking();
        removeDelayed(mShowStopSpeakingBtnRunnable);

        // Each result row starts with the seat number and role; for the local seat, a row of four
        // or more entries also gives the experience gained at index 3.
        int increaseExp = 0;
        if (message.result != null) {
            for (int i = 0; i < message.result.size(); i++) {
                List<String> result = message.result.get(i);
                if (result != null && result.size() >= 1) {
                    int number = Integer.valueOf(result.get(0));
                    String role = result.get(1);
                    Player player = mPlayersMap.get(number);
                    if (player != null) {
                        player.offline = false;
                        player.role = role;
                        if (player.isYou && result.size() >= 4) {
                            increaseExp = Integer.valueOf(result.get(3));
                        }
                    }
                }
            }

            notifyDataSetChanged();
        }

        startCountDown(0);

        cancelBackgroundLightAnim();

        ivAd.setVisibility(View.GONE);
        hideTvSpeaking();

        tvSpeakingTips.setVisibility(View.GONE);
        btnDone.hideAndUnbindEventType();
        btnSheriff.hideAndUnbindEventType();
        btnOrder.hideAndUnbindEventType();

        btnBarrage.setVisibility(View.INVISIBLE);
        btnReview.setVisibility(View.VISIBLE);
        btnMoreContainer.setControlBackHome();

        // Voice chat is joined again only after the result sound completes, and only while the
        // activity is alive.
        showGameOverStatus(message, new qsbk.app.core.utils.PlayerManager.Callback() {
            @Override
            public void onComplete() {
                Activity activity = getActivity();
                if (activity != null && !activity.isFinishing()) {
                    joinVoiceChat();
                }
            }
        });

        if (!ThemeUtils.isRankingTheme() && !isWatchUser()) {
            showIncreaseExpAnim(increaseExp, false);
        }

        showAgain();

        Intent intent = new Intent();
        intent.setAction("game_over");
        intent.putExtra("data", message.win);
        LocalBroadcastManager.getInstance(qsbk.app.core.utils.AppUtils.getInstance().getAppContext()).sendBroadcast(intent);
    }

    /**
     * In a private area, players get a replay button that asks the server for a new room and
     * switches to it. In other areas btnSheriff becomes a replay button that goes back to group
     * entry or to matching.
     */
    private void showAgain() {
        if (!isWatchUser()) {
            if (qsbk.app.werewolf.utils.GameUtils.isPrivateArea(mArea)) {
                ViewStub viewStub = (ViewStub) findViewById(R.id.stub_again);
                if (viewStub != null) {
                    viewStub.inflate();
                }
                final Button again = (Button) findViewById(R.id.again_btn);
                TextView tvAgain = (TextView) findViewById(R.id.tv_again);
                tvAgain.setTypeface(FontUtils.getMFTongXinFont());
                final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_create);
                again.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HttpClient.getInstance().post(qsbk.app.werewolf.utils.UrlConfig.GAME_AGAIN, new WerewolfHttpCallback() {
                            @Override
                            public void onPreExecute() {
                                progressBar.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onSuccess(qsbk.app.core.a.b.BaseResponse result) {
                                int roomId = result.getSimpleDataInt("room_id");
                                RoomActivity activity = (RoomActivity) getActivity();
                                if (activity != null && !activity.isFinishing()) {
                                    activity.switchToPrivateRoom(roomId, mArea, "");
                                }
                            }

                            @Override
                            public void onFinished() {
                                progressBar.setVisibility(View.GONE);
                            }

                            @Override
                            public Map<String, String> getParams() {
                                Map<String, String> params = new HashMap<>();
                                params.put("room_id", String.valueOf(WerewolfWebSocket.getInstance().getRoomId()));
                                return params;
                            }
                        });
                    }
                });
            } else {
                btnSheriff.addEvent("again", "再来一局", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RoomActivity activity = (RoomActivity) getActivity();
                        if (activity != null && !activity.isFinishing()) {
                            if (activity.isFromGroupMatch()) {
                                // When the room came from a group match, the entry screen opens
                                // and this room quits normally instead of rematching.
                                RoomEntryActivity.launch(activity, mArea, "create");
                                normalQuit();
                            } else {
                                activity.switchToMatch(0, mArea, "");
                            }
                        }
                    }
                });
                btnSheriff.showAndBindEventType("again", 0);
                btnSheriff.setSelected(false);
            }
        }
    }

    /**
     * 显示游戏结束后的状态图
     */
    protected void showGameOverStatus(GameOverMessage message, qsbk.app.core.utils.PlayerManager.Callback onCompleteListener) {
        // Picks the result visual. With a callback the winning side sees a frame animation,
        // otherwise a static image; the losing side sees a defeat image. Watchers count as humans
        // in a good win and as wolves in a wolf win. A win uses win music, a defeat lost music, a
        // draw or other outcome none.
        int musicId = R.raw.bg_lost;
        isGameOver = true;
        hideStatus();
        if (message.isGoodGroupWin()) {
            if (isMeWolf()) {
                showStatus(R.drawable.room_defeat_wolf);
            } else {
                if (onCompleteListener != null) {
                    playWinAnim(R.id.human_win);
                } else {
                    showStatus(R.drawable.room_win_human);
                }
                musicId = R.raw.bg_win;
            }
        } else if (message.isWolfGroupWin()) {
            if (isWatchUser() || isMeWolf()) {
                if (onCompleteListener != null) {
                    playWinAnim(R.id.werewolf_win);
                } else {
                    showStatus(R.drawable.room_win_wolf);
                }
                musicId = R.raw.bg_win;
            } else {
                showStatus(R.drawable.room_defeat_good);
            }
        } else {
            if (message.isDraw()) {
                showStatus(R.drawable.room_win_draw);
            }
            musicId = 0;
        }

        // The callback is only handed to playBgMusic when there is music; with musicId 0 it is
        // called directly here.
        if (musicId > 0 && onCompleteListener != null) {
            playBgMusic(musicId, onCompleteListener);
        } else {
            if (onCompleteListener != null) {
                onCompleteListener.onComplete();
            }
        }
    }

    /**
     * Grows the background bar 120 ms later over 160 ms, then counts from 0 to the gain 200 ms
     * later over 400 ms: 30 shows "+1" up to "+30", and 0 shows "0". For experience, -2 hides the
     * row, and any other value of 0 or less shows the daily-limit text.
     */
    protected void showIncreaseExpAnim(final int increaseExp, final boolean cups) {
        if (!cups) {
            if (increaseExp == -2) {
                llExp.setVisibility(View.GONE);
                return;
            }
        }

        llExp.setVisibility(View.INVISIBLE);
        bgExp.postDelayed(new Runnable() {
            @Override
            public void run() {
                llExp.setVisibility(View.VISIBLE);

                tvExp.setTypeface(FontUtils.getMFTongXinFont());
                ValueAnimator valueAnimator = ValueAnimator.ofInt(0, llExp.getWidth());
                final ViewGroup.LayoutParams params = bgExp.getLayoutParams();
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int width = (Integer) animation.getAnimatedValue();
                        params.width = width;
                        bgExp.setLayoutParams(params);
                        bgExp.requestLayout();
                    }
                });
                valueAnimator.setDuration(160);
                valueAnimator.start();
            }
        }, 120);

        tvExp.postDelayed(new Runnable() {
            @Override
            public void run() {
                llExp.setVisibility(View.VISIBLE);
                if (cups || increaseExp > 0) {
                    ivExp.setVisibility(View.VISIBLE);
                    if (cups) {
                        ivExp.setImageResource(R.drawable.ic_cup);
                    } else {
                        ivExp.setImageResource(R.drawable.room_exp);
                    }
                    ValueAnimator valueAnimator = ValueAnimator.ofInt(0, increaseExp);
                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int value = (Integer) animation.getAnimatedValue();
                            if (value > 0) {
                                tvExp.setText(String.format("+%s", value));
                            } else {
                                tvExp.setText(String.valueOf(value));
                            }
                        }
                    });
                    valueAnimator.setDuration(400);
                    valueAnimator.start();
                } else {
                    ivExp.setVisibility(View.GONE);
                    tvExp.setText("今日经验已达上限");
                }

            }
        }, 200);
    }

    @Override
    protected void showNetworkNotWell() {
        // Waits 2 s, then shows the warning only if the socket is still down, the game is running
        // and the loading bar is not showing; otherwise it clears the warning.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!WerewolfWebSocket.getInstance().isConnected() && !isGameOver && mLoadingBar.getVisibility() != View.VISIBLE) {
                    RoomFragment.super.showNetworkNotWell();
                } else {
                    hideNetworkNotWell();
                }
            }
        }, 2000);
    }

    /**
     * Installs the single voice-engine callback. onCallEvent keeps mVoiceInRoom, which
     * push-to-talk checks, and the status callbacks flag speaking seats through mPlayerSeatMap.
     */
    private void setVoiceChatListener() {
        api.SetCallback(new YouMeCallBackInterface() {

            public void OnRequestRestApi(String strQuery) {
            }

            //初始化事件回调
            public void onInitEvent(int event, int error_code) {
                if (event == 0) {
                    LogUtils.d("YoumeAndroid", "初始化成功");
                } else {
                    LogUtils.e("YoumeAndroid", "初始化失败, error code:" + error_code);
                }
            }

            public void onCallEvent(int event, int error_code) {
                // Only event 3 sets mVoiceInRoom. Events 6, 5 and any unlisted event clear it, 6
                // also telling the user; event 8 leaves it unchanged.
                if (event == 3) {
                    LogUtils.d("YoumeAndroid", "进入房间成功");
                    mVoiceInRoom = true;
                } else if (event == 6) {
                    LogUtils.e("YoumeAndroid", "进入房间失败, error code:" + error_code);
                    mVoiceInRoom = false;
                    qsbk.app.werewolf.utils.ToastQueue.show("语音引擎初始化失败！");
                } else if (event == 5) {
                    LogUtils.d("YoumeAndroid", "离开房间成功, error code:" + error_code);
                    mVoiceInRoom = false;
                } else if (event == 8) {
                    LogUtils.d("YoumeAndroid", "背景音乐播放结束, error code:" + error_code);
                } else {
                    LogUtils.e("YoumeAndroid", "其他事件类型" + event + ", error code:" + error_code);
                    mVoiceInRoom = false;
                }
            }

            @Override
            public void OnCommonEventStatus(int eventType, String uid,
                                            final int reason) {
                switch (eventType) {
                    case 0: //麦克风
                        LogUtils.d("YoumeAndroid", uid + ":麦克风 " + (reason == 0 ? "开" : "关"));
                        // A reason of 0 is logged as on, so 0 marks the user's seat as speaking
                        // and any other value clears it.
                        showPlayerVoiceSpeaking(uid, reason == 0);
                        break;
                    case 1: //扬声器
                        LogUtils.d("YoumeAndroid", uid + ":扬声器 " + (reason == 0 ? "开" : "关"));
                        break;
                    case 2: //我被 xx麦克风
                        LogUtils.d("YoumeAndroid", "我被" + uid + (reason == 0 ? "开" : "关") + "麦克风");
                        break;
                    case 3: //我被 扬声器
                        LogUtils.d("YoumeAndroid", "我被" + uid + (reason == 0 ? "开" : "关") + "扬声器");
                        break;
                    case 4: //我被屏蔽
                        LogUtils.d("YoumeAndroid", "我被" + uid + (reason == 0 ? "取消" : "") + "屏蔽 ");
                        break;
                    case 5: //其他人麦克风
                        LogUtils.d("YoumeAndroid", uid + ":麦克风 others " + (reason == 0 ? "开" : "关"));
                        break;
                    case 6: //麦克风音量
                        LogUtils.d("YoumeAndroid", uid + ":麦克风 音量" + reason);
                        // Volume is scaled as reason × 1.5 / 100, so 40 gives an amplitude of 0.6.
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mVoiceEffect != null) {
                                    mVoiceEffect.updateAmplitude((reason * 1.5f) / 100);
                                }
                            }
                        });
                        break;
                }
            }

            //有人加入会议回调
            public void OnMemberChangeMsg(final String[] strMemChangeArr) {
                LogUtils.d("YoumeAndroid", "会议成员有：");
                for (int i = 0; i < strMemChangeArr.length; i++) {
                    LogUtils.d("YoumeAndroid", strMemChangeArr[i]);
                }
                // Sorting is required because Arrays.binarySearch only works on sorted arrays. A
                // seat keeps voiceSpeaking only if it was already speaking and its user id is
                // still in the member list; seats that were not speaking are left alone.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mPlayerSeatMap != null) {
                            Arrays.sort(strMemChangeArr);
                            for (String userId : mPlayerSeatMap.keySet()) {
                                int number = mPlayerSeatMap.get(userId);
                                if (number > 0 && mPlayersMap.containsKey(number) && mPlayersMap.get(number).voiceSpeaking) {
                                    mPlayersMap.get(number).voiceSpeaking = Arrays.binarySearch(strMemChangeArr, userId) >= 0;
                                }
                            }
                            notifyDataSetChanged();
                        }
                    }
                });
            }
        });
        api.setMicLevelCallback(100);
        api.setVolume(100);//设置本地音量
        api.setServerRegion(0);
    }

    /**
     * A watcher has no seat: mPlayerMe is only set by updatePlayerMap for a player whose isYou
     * flag is true.
     */
    private boolean isWatchUser() {
        return mPlayerMe == null;
    }

    /**
     * Set after a successful conference join and cleared on leave, failure or any unlisted event.
     */
    private boolean mVoiceInRoom;

    /**
     * Players get btnDone bound to push-to-talk. Then everyone joins the room's conference muted,
     * players under their own user id and watchers under the account id. Nothing happens once
     * btnDone is null, and the join is skipped while the activity is finishing.
     */
    private void joinVoiceChat() {
        if (btnDone != null) {
            if (!isWatchUser()) {
                //在房间内按住说话
                btnDone.showAndBindEventType("voice", R.drawable.room_voice);
                btnDone.addOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            // Pressing unmutes and marks the local seat as speaking if the
                            // conference is joined; otherwise it tells the user and tries to join
                            // again.
                            if (mVoiceInRoom) {
                                api.setMicrophoneMute(false);
                                showPlayerVoiceSpeaking("" + mPlayerMe.getUserId(), true);
                                onVoiceStart();
                            } else {
                                qsbk.app.werewolf.utils.ToastQueue.show("语音引擎初始化失败，请稍候重试...");
                                joinVoiceChat();
                            }
                        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                            // Releasing disables the button until the mute runs 500 ms later, so a
                            // new press cannot unmute in between and then be muted by the pending
                            // call.
                            btnDone.setEnabled(false);
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    api.setMicrophoneMute(true);
                                    btnDone.setEnabled(true);
                                }
                            }, 500);

                            showPlayerVoiceSpeaking("" + mPlayerMe.getUserId(), false);
                            onVoiceDone();
                        }
                        // Returning true takes the whole gesture, so the release events also come
                        // to this listener.
                        return true;
                    }
                });
            }

            Activity activity = getActivity();
            if (activity != null && !activity.isFinishing()) {
                api.setMicrophoneMute(true);
                if (mPlayerMe != null) {
                    api.joinConference2("" + mPlayerMe.getUserId(), "" + WerewolfWebSocket.getInstance().getRoomId(), true, true, true, true);
                } else {
                    api.joinConference2("" + qsbk.app.werewolf.utils.AccountManager.getInstance().getUserId(), "" + WerewolfWebSocket.getInstance().getRoomId(), true, true, true, true);
                }
            }
        }
    }

    private void leaveVoiceChat() {
        // Mutes the microphone first, then leaves the conference named by the room id.
        api.setMicrophoneMute(true);
        api.leaveConference("" + WerewolfWebSocket.getInstance().getRoomId());
    }

    /**
     * Adds a full-screen frame animation from the themed asset name at index 0, behind the other
     * center views. It keeps its last frame, and onDestroy releases it.
     */
    private void playWinAnim(int winResId) {
        if (getContext() != null) {
            String winFileName = ThemeUtils.getRealStr(winResId);

            mFrameAnimationView = new FrameAnimationView(getContext());
            mFrameAnimationView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mFrameAnimationView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mFrameAnimationView.setFillAfter(true);
            mFrameAnimationView.setFramesInAssets(winFileName);
            mCenterContent.addView(mFrameAnimationView, 0);

            mFrameAnimationView.play();
        }
    }

    private void updateDeadPlayers(final DayMessage message) {
        // No deaths means the silent-night status for 3 s. Otherwise deaths are marked,
        // LastNightDeadDialog is shown, and after 3 s the confirm is closed.
        if (message != null && message.killed != null && message.killed.size() > 0) {
            for (int i = 0; i < message.killed.size(); i++) {
                updateDeadPlayer(message.killed.get(i), false);
            }
            notifyDataSetChanged();

            onInfoConfirm(message, qsbk.app.werewolf.b.LastNightDeadDialog.class);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    closeInfoConfirmDialog();
                    // The status stays up when the game is over or any hunter is dead, so a later
                    // phase can replace it.
                    if (!isGameOver && !isHunterDead()) {
                        hideStatus();
                    }
                }

                // True when any known seat has a hunter role and is dead.
                private boolean isHunterDead() {
                    boolean hunterDead = false;
                    for (Integer number : mPlayersMap.keySet()) {
                        Player player = mPlayersMap.get(number);
                        if (player != null && qsbk.app.werewolf.utils.GameUtils.isHunter(player.role) && player.isDead()) {
                            hunterDead = true;
                            break;
                        }
                    }
                    return hunterDead;
                }
            }, DEAD_SHOW_TIME);
        } else {
            playBgMusic(R.raw.bg_night_silent);
            showStatus(R.drawable.room_night_silent);
            hideStatus(DEAD_SHOW_TIME);
        }
    }

    /**
     * Refreshes both columns, skipping any adapter not yet created.
     */
    private void notifyDataSetChanged() {
        if (mPlayersLeftAdapter != null) {
            mPlayersLeftAdapter.notifyDataSetChanged();
        }

        if (mPlayersRightAdapter != null) {
            mPlayersRightAdapter.notifyDataSetChanged();
        }
    }

    private void updateDeadPlayer(CountDownMessage msg) {
        updateDeadPlayer(msg.number, true);
        // Type 69 uses WerewolfSuicideDialog and every other type uses
        // PlayerOutDialog. The confirm closes after 3 s in both cases.
        if (msg.type == 69) {
            onInfoConfirm(msg, WerewolfSuicideDialog.class);
        } else {
            onInfoConfirm(msg, qsbk.app.werewolf.b.PlayerOutDialog.class);
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                closeInfoConfirmDialog();
            }
        }, DEAD_SHOW_TIME);
    }

    /**
     * Marks a known seat dead and out of the race; for the local seat it also flags mPlayerMe and
     * clears the in-game flag. Unknown seats change nothing. Passing notify false lets loops mark
     * several seats and refresh once.
     */
    private void updateDeadPlayer(int number, boolean notify) {
        if (mPlayersMap.containsKey(number)) {
            Player player = mPlayersMap.get(number);
            if (player != null) {
                player.clearRunForSheriff();
                player.dead = true;
            }

            if (isMe(number)) {
                mPlayerMe.dead = true;
                qsbk.app.werewolf.utils.AccountManager.getInstance().setInGame(false);
            }
        }

        if (notify) {
            notifyDataSetChanged();
        }
    }

    /**
     * Records from's vote for number, replacing any earlier vote by the same seat, then refreshes.
     */
    public void doUpdateVoteOntime(VoteMessage msg) {
        mVoteMap.put(msg.from, msg.number);
        notifyDataSetChanged();
    }

    /**
     * Stamps the arrival time, so doRemainCountDown can work out how much of the night is left.
     */
    private void doNight(NightMessage message) {
        mNightMessage = message;
        mNightMessage.showTime = System.currentTimeMillis();
        doNight(message.day, message.count);
    }

    /**
     * Switches to night: background, and music chosen by role; streams and voice chat stop; tips
     * update; offline markers hide; speaking and race state clear; buttons go; then the background
     * light pulses. After the first night, day - 1 is passed to the tips string.
     */
    private void doNight(int day, int count) {
        cancelBackgroundLightAnim();

        setRoomBackground(R.drawable.room_background_night);

        if (mPlayerMe != null && qsbk.app.werewolf.utils.GameUtils.isWolfFamily(mPlayerMe.role)) {
            playBgMusic(R.raw.bg_night_wolf);
        } else {
            playBgMusic(R.raw.bg_night);
        }
        mStopPushState = "stop when night";
        stopPullAndPush();

        hideTvSpeaking();
        if (day == 1) {
            tvTips.setText(ThemeUtils.getRealResStr(R.string.game_tips_first_night));
        } else {
            tvTips.setText(ThemeUtils.getRealResStr(R.string.game_tips_night, day - 1));
        }
        showStatus(R.drawable.room_night);
        startCountDown(count);

        mPlayersLeftAdapter.setHideOffline(true);
        mPlayersRightAdapter.setHideOffline(true);

        clearPlayerSpeaking();
        clearPlayerRunForSheriff();
        notifyDataSetChanged();

        closeInfoConfirmDialog();
        leaveVoiceChat();
        removeDelayed(mShowStopSpeakingBtnRunnable);

        btnSheriff.hideAndUnbindEventType();
        btnOrder.hideAndUnbindEventType();
        if (!isWatchUser()) {
            btnDone.hideAndUnbindEventType();
            btnBarrage.hideAndUnbindEventType();

            btnBarrage.setVisibility(View.INVISIBLE);
        }
        btnMoreContainer.setExposeSelfVisible(false);

        ImageLoader.loadSimpleImage(ivBackgroundLight, ThemeUtils.getRealResId(R.drawable.room_background_night_light), ScalingUtils.ScaleType.CENTER_CROP);
        ivBackgroundLight.setVisibility(View.VISIBLE);

        // Alpha runs 1, 0.3, 1 every 4 s and repeats until cancelBackgroundLightAnim.
        ObjectAnimator animator = ObjectAnimator.ofFloat(ivBackgroundLight, "alpha", 1, 0.3f, 1);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        mNightLightAnim = new AnimatorSet();
        mNightLightAnim.playTogether(animator);
        mNightLightAnim.setDuration(4000);
        mNightLightAnim.setInterpolator(new LinearInterpolator());
        mNightLightAnim.start();
    }

    /**
     * Shows the day first and the deaths DEAD_SHOW_TIME later.
     */
    private void doDay(final DayMessage message) {
        doSimpleDay(message);

        postDelayed(new Runnable() {
            @Override
            public void run() {
                doDead(message);
            }
        }, DEAD_SHOW_TIME);
    }

    /**
     * Keeps the message for getDay and the death handlers. The showStatus call that follows doDay
     * cancels the hide doDay scheduled, so the day image stays until a later hide.
     */
    private void doSimpleDay(DayMessage message) {
        mDayMessage = message;
        doDay(message.day, 0);

        showStatus(R.drawable.room_day);
        playBgMusic(R.raw.bg_day);
    }

    private void doDead(DayMessage message) {
        updateDeadPlayers(message);
    }

    /**
     * Recovers the day from the tips text through ThemeUtils.getRealDay, or 1 when the text is
     * empty; used when no day or night message is held.
     */
    public int getCurrentDay() {
        String text = tvTips.getText().toString();
        int day = 1;
        if (!TextUtils.isEmpty(text)) {
            day = ThemeUtils.getRealDay(text);
        }
        return day;
    }

    /**
     * Switches to day: streams and voice stop, offline markers show, speaking and race state
     * clear, btnDone goes for players, the tips show the day, and the status hides after
     * DEAD_SHOW_TIME.
     */
    private void doDay(int day, int count) {
        cancelBackgroundLightAnim();

        setRoomBackground(R.drawable.room_background_day);

        mStopPushState = "stop when day";
        stopPullAndPush();
        leaveVoiceChat();

        mPlayersLeftAdapter.setHideOffline(false);
        mPlayersRightAdapter.setHideOffline(false);

        clearPlayerSpeaking();
        clearPlayerRunForSheriff();
        closeInfoConfirmDialog();
        removeDelayed(mShowStopSpeakingBtnRunnable);
        if (!isWatchUser()) {
            btnDone.hideAndUnbindEventType();
        }

        tvTips.setText(ThemeUtils.getRealResStr(R.string.game_tips_day, day));
        startCountDown(count);
        hideTvSpeaking();

        hideStatus(DEAD_SHOW_TIME);
        btnMoreContainer.setExposeSelfVisible(!isMeDead() && isMeWolf());
    }

    /**
     * Cancels any pending hide so the new image is not cleared by an older timer, releases the
     * last loaded image, and hides the text status and the ad.
     */
    private void showStatus(int resId) {
        removeDelayed(mHideStatusRunnable);
        ImageLoader.releaseLastLoadedImage();
        ivStatus.setVisibility(View.VISIBLE);
        ImageLoader.loadSimpleImage(ivStatus, ThemeUtils.getRealResId(resId), ScalingUtils.ScaleType.CENTER_INSIDE);
        tvStatus.setVisibility(View.GONE);
        ivAd.setVisibility(View.GONE);
    }

    private void hideStatus() {
        hideStatus(0);
    }

    /**
     * mHideStatusRunnable is one instance, so a new hide replaces a pending one; a delay of 0
     * hides on the next post.
     */
    private void hideStatus(int delayTime) {
        removeDelayed(mHideStatusRunnable);
        postDelayed(mHideStatusRunnable, delayTime);
    }

    /**
     * Hides every status element, including the gift list once inflated. The ad only comes back
     * while the game runs and the background light is hidden.
     */
    private Runnable mHideStatusRunnable = new Runnable() {
        @Override
        public void run() {
            ivStatus.setVisibility(View.GONE);
            tvStatus.setVisibility(View.GONE);
            View view = findViewById(R.id.status_recycler);
            if (view != null) {
                view.setVisibility(View.GONE);
            }

            ImageLoader.releaseLastLoadedImage();
            if (!isGameOver && ivBackgroundLight.getVisibility() != View.VISIBLE) {
                ivAd.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Starts a speaking turn: the pending vote cleanup is cancelled, the countdown and banner are
     * shown, both adapters learn the speaker, then doSpeakingStream decides between push and pull.
     */
    private void doSpeaking(SpeakingMessage msg) {
        removeDelayed(mClearVoteRunnable);
        hideStatus();

        startCountDown(msg.count);
        showTvSpeaking();
        tvSpeaking.setText(msg.getContent());
        if (mPlayersMap.containsKey(msg.number)) {
            Player player = mPlayersMap.get(msg.number);
            if (player != null) {
                // A dead wolf-family speaker whose role has been revealed gets the self-exposure
                // speech text with its seat number.
                if (player.isDead() && qsbk.app.werewolf.utils.GameUtils.isWolfFamily(player.role)) {
                    if (player.noNeedHideRole) {
                        tvSpeaking.setText(ThemeUtils.getRealResStr(R.string.game_self_suicide_speaking, msg.number));
                    }
                }
            }
        }

        int number = msg.number;
        mPlayersLeftAdapter.setSpeaking(number);
        mPlayersRightAdapter.setSpeaking(number);

        doSpeakingStream(number, msg.next);

        cancelBackgroundLightAnim();

        // When a remote speaker is offline, the offline swing animation plays instead of video.
        if (!isMe(number) && mPlayersMap != null && isOffline(number)) {
            showOfflineAnim();
        }
    }

    /**
     * mNightLightAnim holds either the night pulse or the offline swing, so this stops whichever
     * one runs, hides the light and shows the ad again.
     */
    private void cancelBackgroundLightAnim() {
        if (mNightLightAnim != null) {
            mNightLightAnim.cancel();
            mNightLightAnim = null;
        }
        ivBackgroundLight.setVisibility(View.GONE);
        ivAd.setVisibility(View.VISIBLE);

        ImageLoader.releaseLastLoadedImage();
    }

    /**
     * Swings the offline image around the bottom center of the full screen, navigation bar
     * included, from 90 degrees through shrinking swings to 2 degrees over 2 s.
     */
    private void showOfflineAnim() {
        ImageLoader.loadSimpleImage(ivBackgroundLight, ThemeUtils.getRealResId(R.drawable.room_background_day_offline), ScalingUtils.ScaleType.CENTER_CROP);
        ivBackgroundLight.setVisibility(View.VISIBLE);
        ivBackgroundLight.setPivotX(WindowUtils.getScreenWidth() / 2);
        ivBackgroundLight.setPivotY(WindowUtils.getScreenHeight() + WindowUtils.getNavigationBarHeight());
        ivBackgroundLight.setAlpha(1f);

        ObjectAnimator animator = ObjectAnimator.ofFloat(ivBackgroundLight, View.ROTATION, 90, 56, 22, -12, -6, -0.5f, 5, 1, -3, -0.5f, 2);
        mNightLightAnim = new AnimatorSet();
        mNightLightAnim.setDuration(2000);
        mNightLightAnim.playTogether(animator);
        mNightLightAnim.setInterpolator(new LinearInterpolator());
        mNightLightAnim.start();

        ivAd.setVisibility(View.GONE);
    }

    /**
     * On the next post, maps a voice user id to its seat and sets that seat's speaking flag;
     * unknown or empty ids are ignored.
     */
    private void showPlayerVoiceSpeaking(final String userId, final boolean speaking) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mPlayerSeatMap != null && mPlayerSeatMap.containsKey(userId) && !TextUtils.isEmpty(userId)) {
                    int number = mPlayerSeatMap.get(userId);
                    if (number > 0 && mPlayersMap.containsKey(number)) {
                        mPlayersMap.get(number).voiceSpeaking = speaking;
                    }
                    notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Sets the speaker and next speaker and reconfigures the streams. A local speaker gets a
     * full-screen preview, unmutes and pushes, reusing a publisher left from the pre-speaking
     * step. Otherwise any push stops and a speaker who is not offline is pulled; 3 s later, a
     * local next speaker gets a small muted preview push. me 0 means nobody is speaking.
     */
    private void doSpeakingStream(final int me, final int next) {
        mSpeakingNumber = me;
        mNextSpeakingNumber = next;

        final boolean canSpeaking = isMe(me);
        tvSpeakingTips.setVisibility(View.GONE);
        if (!isWatchUser()) {
            btnDone.hideAndUnbindEventType();
        }
        // A player in the sheriff race keeps the cancel button shown through every speech and
        // loses the barrage button.
        if (btnSheriff.isTag("cancel_run_for_sheriff")) {
            btnSheriff.setVisibility(View.VISIBLE);

            btnBarrage.hideAndUnbindEventType();
            btnBarrage.setVisibility(View.INVISIBLE);
        } else {
            btnSheriff.hideAndUnbindEventType();
        }
        btnOrder.hideAndUnbindEventType();
        stopPull();

        if (canSpeaking) {
            mShowStopSpeakingBtnRunnable = new Runnable() {
                @Override
                public void run() {
                    hideTvSpeaking();
                    btnDone.showAndBindEventType("stop_speaking", R.drawable.room_stop_speaking);
                }
            };
            postDelayed(mShowStopSpeakingBtnRunnable, 3000);
            postDelayed(mVoiceLevelRunnable, VOICE_REFRESH_INTERVAL);
            onVoiceStart();

            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mPreviewView.getLayoutParams();
            lp.width = WindowUtils.getScreenWidth();
            lp.height = WindowUtils.getScreenHeight() + WindowUtils.getNavigationBarHeight();
            lp.bottomMargin = 0;
            lp.gravity = Gravity.CENTER;
            mPreviewView.setTranslationX(0);
            mPreviewView.setLayoutParams(lp);
            mPreviewViewMask.setVisibility(View.GONE);

            FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) btnSheriff.getLayoutParams();
            lp2.bottomMargin = WindowUtils.dp2Px(100);
            btnSheriff.setLayoutParams(lp2);

            // onConnected reads mMute, so a new publisher starts unmuted; an existing one from the
            // pre-speaking step is unmuted here directly.
            mMute = false;
            if (mPublisher == null) {
                mStartPushState = "start speak";
                startPush(mSpeakingNumber);
            } else {
                mPublisher.mute(mMute);
            }
        } else {
            removeDelayed(mShowStopSpeakingBtnRunnable);
            onVoiceDone();
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideTvSpeaking();
                    // The fields are checked again 3 s later, so a turn change in between drops
                    // the preview.
                    if (!isMe(mSpeakingNumber) && isMe(mNextSpeakingNumber)) {
                        // Preview 72x128 dp and mask 96x152 dp: the mask is 12 dp wider on each
                        // side, and bottom margins of 26 and 14 dp leave 12 dp below, so it frames
                        // the preview evenly.
                        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mPreviewView.getLayoutParams();
                        lp.width = WindowUtils.dp2Px(72);
                        lp.height = WindowUtils.dp2Px(128);
                        lp.bottomMargin = WindowUtils.dp2Px(26);
                        lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                        mPreviewView.setLayoutParams(lp);

                        FrameLayout.LayoutParams lpMask = (FrameLayout.LayoutParams) mPreviewViewMask.getLayoutParams();
                        lpMask.width = WindowUtils.dp2Px(96);
                        lpMask.height = WindowUtils.dp2Px(152);
                        lpMask.bottomMargin = WindowUtils.dp2Px(14);
                        lpMask.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                        mPreviewViewMask.setLayoutParams(lpMask);
                        mPreviewViewMask.setVisibility(View.VISIBLE);
                        tvSpeakingTips.setVisibility(View.GONE);//下一个发言是自己

                        btnMoreContainer.showOutsideAnim();

                        FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) btnSheriff.getLayoutParams();
                        lp2.bottomMargin = WindowUtils.dp2Px(170);
                        btnSheriff.setLayoutParams(lp2);

                        // The pre-speaking push stays muted until the turn actually comes.
                        mMute = true;
                        mStartPushState = "prespeak";
                        startPush(mNextSpeakingNumber);

                        vibrate();
                    } else {
                        mPreviewViewMask.setVisibility(View.GONE);
                    }
                }
            }, 3000);
            // The push stops at once; the preview push above only starts after the 3 s delay.
            stopPush();
            // Offline speakers are not pulled. With me 0, startPull does nothing because it needs
            // a speaker above 0.
            if (!isOffline(me)) {
                mStopPushState = "stop for pull";
                startPull();
            }
        }
    }

    private void onVoiceStart() {
        mVoiceLayout.setVisibility(View.VISIBLE);
        mVoiceEffect.start();
    }

    private void onVoiceDone() {
        // Stops the publisher volume polling and hides the waveform.
        removeDelayed(mVoiceLevelRunnable);
        mVoiceLayout.setVisibility(View.GONE);
    }

    private void showHelpDialog() {
        new qsbk.app.werewolf.b.NewbieTutorialDialog(this).show();
    }

    /**
     * False for watchers, who have no seat.
     */
    private boolean isMeDead() {
        return mPlayerMe != null && mPlayerMe.isDead();
    }

    /**
     * True only for a known seat whose player is offline.
     */
    private boolean isOffline(int number) {
        return mPlayersMap != null && mPlayersMap.get(number) != null && mPlayersMap.get(number).isOffline();
    }

    public boolean isMe(int number) {
        return mPlayerMe != null && number == mPlayerMe.number;
    }

    public boolean isMeWolf() {
        return mPlayerMe != null && qsbk.app.werewolf.utils.GameUtils.isWolfFamily(mPlayerMe.role);
    }

    /**
     * Zeroes both speaker seats, hides the speaking UI, then stops push and pull.
     */
    private void stopPullAndPush() {
        mSpeakingNumber = 0;
        mNextSpeakingNumber = 0;
        hideTvSpeaking();
        tvSpeakingTips.setVisibility(View.GONE);
        stopPush();
        stopPull();
    }

    /**
     * Hides the display, cancels a pending re-pull and stops the player. The stop report goes out
     * once per started pull, since mStartPullFlag is cleared after it.
     */
    private void stopPull() {
        if (mDisplayView != null) {
            mDisplayView.setVisibility(View.GONE);//切换的时候先隐藏播放的view
        }
        hideLoadingBar();
        removeDelayed(mRepullRunnable);
        if (mVideoPlayer != null) {
            mVideoPlayer.stop();
        }
        mVideoPlaying = false;

        if (!TextUtils.isEmpty(mStartPullFlag)) {
            LogUtils.e("abc", "I:stop_pull S:" + mPullHasSuccess + "E:" + mRepullCount + "B:" + mBufferingCount);
            streamStat("stop_pull", mPullHasSuccess, mRepullCount, mBufferingCount);
            mStartPullFlag = null;
        }
    }

    /**
     * True only for a live, resumed BaseActivity; pushes, re-pulls and retries all check it.
     */
    public boolean isOnResume() {
        BaseActivity activity = (BaseActivity) getActivity();
        return activity != null && !activity.isFinishing() && activity.isOnResume;
    }

    /**
     * Mute state applied to the publisher on connect; true for pre-speaking pushes, false for a
     * real turn.
     */
    private boolean mMute;//是否静音

    private void startPush(final int number) {
        startPush(number, false);
    }

    /**
     * Starts a publisher only when an address is known and the activity is resumed. isRepush true
     * keeps the counters and start time, so the first success or failure is reported once per
     * session with the full duration.
     */
    private void startPush(final int number, final boolean isRepush) {
        LogUtils.d("room", "startPush player " + number + " - " + mPublishUrl);
        stopBgMusic();
        if (!TextUtils.isEmpty(mPublishUrl) && isOnResume()) {
            mPreviewView.setVisibility(View.VISIBLE);
            mPreviewView.setAlpha(1f);

            if (mCamera != null) {
                try {
                    mCamera.setUpCamera();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    qsbk.app.werewolf.utils.ToastQueue.show("也许你的摄像头打不开哦~");
                }
            }

            // A new publisher is created on each call; stopPush has dropped the previous one.
            mPublisher = MediaPublisher.create(1);
            mPublisher.setOnConnectListener(new MediaPublisher.OnConnectedListener() {
                @Override
                public void onConnected(MediaPublisher publisher) {
                    LogUtils.d("room", "push connected");
                    try {
                        mPublisher.mute(mMute);//静音即代码禁止发流
                        mPublisher.start();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The renderer feeds the publisher only when the camera opened.
                    if (mCamera != null && mCamera.isCameraEnable()) {
                        mRenderer.setSink(mPublisher);
                    }
                    mVideoPushing = true;

                    mHasSuccess = true;
                    // Only the first connect reports: a connect 1200 ms after mStartPushTime
                    // reports start_push success with T 1200.
                    if (!mHasReport) {
                        long duration = SystemClock.elapsedRealtime() - mStartPushTime;
                        LogUtils.e("abc", "I:start_push S:1 T:" + duration);
                        streamStat("start_push", true, duration);
                        mHasReport = true;
                    }

                    // Two seconds after connecting, reports whether the camera and recording are
                    // enabled.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mPublisher != null) {
                                boolean audioEnable = mPublisher.isRecordEnable();
                                boolean cameraEnable = mCamera != null && mCamera.isCameraEnable();
                                i.onEvent(getContext(), "permission", qsbk.app.werewolf.utils.AccountManager.getInstance().getUserId() + "", "open camera or audio info", cameraEnable + "", audioEnable + "");
                            }
                        }
                    }, 2000);
                }
            });

            mPublisher.setOnInfoListener(new MediaPublisher.OnInfoListener() {
                @Override
                public void onInfo(MediaPublisher mp, int what, int extra) {
                    LogUtils.d("room", "push info " + what + "," + extra);
                    // what 2 is reported as bad network; message 48 is sent only for the current
                    // speaker's push, not for the pre-speaking one.
                    if (what == 2) {
                        i.onEvent(getContext(), EVENT_ID_PUSH, qsbk.app.werewolf.utils.AccountManager.getInstance().getUserId() + "", "bad network", what + "", mReportCount + "-" + getDay());
                        mReportCount++;
                        mBadNetworkCount++;

                        if (number != mNextSpeakingNumber) {
                            sendMessage(Message.create(48));
                        }
                    }
                }
            });

            mPublisher.setOnErrorListener(new MediaPublisher.OnErrorListener() {
                @Override
                public void onError(MediaPublisher mp, int what, int extra) {
                    // On error the publisher stops with errorStop true, keeping the preview and
                    // camera, and a retry follows after 1 s through mRepushRunnable; the failure
                    // is reported only if nothing was reported yet.
                    LogUtils.e("room", "push error " + what + ", " + extra);
                    i.onEvent(getContext(), EVENT_ID_PUSH, qsbk.app.werewolf.utils.AccountManager.getInstance().getUserId() + "", "error", what + "", extra + "-" + mReportCount + "-" + getDay());
                    mReportCount++;
                    mRepushCount++;
                    stopPush(true);
                    postDelayed(mRepushRunnable, 1000);
                    mVideoPushing = false;

                    if (!mHasReport) {
                        long duration = SystemClock.elapsedRealtime() - mStartPushTime;
                        LogUtils.e("abc", "I:start_push S:0 T:" + duration);
                        streamStat("start_push", false, duration);
                        mHasReport = true;
                    }
                }
            });
            if (mCamera != null && mCamera.isCameraEnable()) {
                mPublisher.setDimension(240, 428);
            }
            if (!isRepush) {
                mStartPushTime = SystemClock.elapsedRealtime();
                mRepushCount = 0;
                mBadNetworkCount = 0;
                mHasReport = false;
                mHasSuccess = false;
            }
            // Any earlier dns suffix is removed before a new lookup, so repeated pushes do not
            // stack suffixes; a suffix is only added when getHttpDnsIp returns a non-empty value.
            if (!TextUtils.isEmpty(mPublishUrl) && mPublishUrl.contains(" dns=")) {
                mPublishUrl = mPublishUrl.substring(0, mPublishUrl.indexOf(" dns="));
            }
            String domain = HttpClient.getDomain(mPublishUrl);
            String ip = com.qiushibaike.a.a.h.instance().getHttpDnsIp(domain);
            if(!TextUtils.isEmpty(ip)){
                mPublishUrl = mPublishUrl + " dns=" + ip;
            }
            mPublisher.setURL(mPublishUrl);
            try {
                mPublisher.prepare();
            } catch (Exception e) {
                e.printStackTrace();
            }
            i.onEvent(getContext(), EVENT_ID_PUSH, qsbk.app.werewolf.utils.AccountManager.getInstance().getUserId() + "", "start", mStartPushState, mPublishUrl);
        } else {
            i.onEvent(getContext(), EVENT_ID_PUSH, qsbk.app.werewolf.utils.AccountManager.getInstance().getUserId() + "", "cannot push", "url:" + mPublishUrl, null);
            if (!TextUtils.isEmpty(mPublishUrl)) {
                BaseActivity activity = (BaseActivity) getActivity();

                if (!mMute && activity != null && !activity.isFinishing()) {
                    if (!activity.isOnResume) {
                        qsbk.app.werewolf.utils.ToastQueue.show(WerewolfUtils.formatAppName("%s：轮到你发言啦！赶紧回来吧！小心挂机惩罚哦~"));
                    }
                    postDelayed(mWaitPushBackgroundRunnable, 10 * 1000);
                }
            }
            LogUtils.d("room", "startPush failed is not on resume");
        }
    }

    private void sendMessage(BaseMessage baseMessage) {
        WerewolfWebSocket.getInstance().sendMessage(baseMessage);
    }

    /**
     * Fires 10 s after a push that could not start for a real turn; if the fragment is resumed by
     * then, the turn ends with SpeakDoneMsg.
     */
    private Runnable mWaitPushBackgroundRunnable = new Runnable() {
        @Override
        public void run() {
            if (isOnResume()) {
                sendMessage(SpeakDoneMsg.create());
                onVoiceDone();

                clearPlayerSpeaking();
            }
        }
    };
    /**
     * Labels sent with the push start and stop reports to say what started or stopped the push.
     */
    private String mStartPushState = "not init";
    private String mStopPushState = "not init";
    /**
     * Push session state reset by startPush except on repush: retries, bad-network infos, whether
     * the start was reported, and whether any connect succeeded.
     */
    private int mRepushCount;
    private int mBadNetworkCount;
    private boolean mHasReport;
    private boolean mHasSuccess;
    private long mStartPushTime;

    /**
     * Pull session state, reset on every startPull call.
     */
    private int mRepullCount;
    private int mBufferingCount;
    private boolean mPullHasReport;
    private boolean mPullHasSuccess;

    /**
     * Re-pulls one second after a pull error, but only while resumed.
     */
    private Runnable mRepullRunnable = new Runnable() {
        @Override
        public void run() {
            if (isOnResume()) {
                startPull();
            }
        }
    };

    /**
     * Re-pushes for mSpeakingNumber after an error while resumed, keeping the session counters.
     */
    private Runnable mRepushRunnable = new Runnable() {
        @Override
        public void run() {
            if (isOnResume()) {
                mStartPushState = "repush";
                startPush(mSpeakingNumber, true);
            }
        }
    };

    private void stopPush() {
        stopPush(false);
    }

    /**
     * mVideoPlaying tells the display surface callback whether to reattach the surface or start a
     * pull.
     */
    private volatile boolean mVideoPlaying = false;
    private volatile boolean mVideoPushing = false;

    /**
     * errorStop true only drops the publisher and its sink. A normal stop also reads bitrate info,
     * reports the session, hides the preview and mask and releases the camera. A pending repush is
     * always cancelled.
     */
    private void stopPush(boolean errorStop) {
        removeDelayed(mRepushRunnable);
        if (mPublisher != null) {
            StatisticsInfo info = new StatisticsInfo();
            if (!errorStop) {
                mPublisher.getBitrateInfo(info);
            }
            mRenderer.setSink(null);
            mPublisher.stop();
            mPublisher = null;
            LogUtils.d("room", "audio send data size:" + info.mAudioSendDataSize + " video send data size:" + info.mVideoSendDataSize);
            if (!errorStop) {
                i.onEvent(getContext(), EVENT_ID_PUSH, qsbk.app.werewolf.utils.AccountManager.getInstance().getUserId() + "", "stop", mStopPushState + " repush:" + mRepushCount + " audio send:" + info.mAudioSendDataSize + " video send:" + info.mVideoSendDataSize, (SystemClock.elapsedRealtime() - mStartPushTime) + "");
                LogUtils.e("abc", "I:stop_push S:" + mHasSuccess + "E:" + mRepushCount + "B:" + mBadNetworkCount);
                streamStat("stop_push", mHasSuccess, mRepushCount, mBadNetworkCount);
            }
        }

        if (!errorStop) {
            if (mPreviewView != null) {
                mPreviewView.setVisibility(View.GONE);
                mPreviewViewMask.setVisibility(View.GONE);
                if (mCamera != null) {
                    mCamera.releaseCamera();
                }
                mVideoPushing = false;
            }
        }
    }

    private boolean mMosaicFlag = false;

    /**
     * The preview texture is ready: the current filter is applied again, then tryPush starts or
     * resumes a push.
     */
    @Override
    public void onSurfaceTextureAvailable() {
        LogUtils.d("room", "preivew onSurfaceTextureAvailable:" + mSpeakingNumber);

        if (mRenderer != null) {
            if (mMosaicFlag) {
                mRenderer.setFilter(new qsbk.app.ye.videotools.a.a(), true);
            } else {
                mRenderer.setFilter(new qsbk.app.ye.videotools.a.b(), true);
            }
        }

        tryPush("onSurfaceAvailable");
    }

    private Runnable mTryPushRunnable;

    /**
     * Cancels the background wait and posts one shared runnable, removing it first so quick repeat
     * calls collapse into one run. The run reopens the camera for an existing publisher, or starts
     * a push for a local speaker or next speaker, or else keeps the preview transparent.
     */
    private void tryPush(final String reason) {
        removeDelayed(mWaitPushBackgroundRunnable);
        if (mTryPushRunnable == null) {
            mTryPushRunnable = new Runnable() {
                @Override
                public void run() {
                    if (mPublisher != null) {
                        mPreviewView.setVisibility(View.VISIBLE);
                        mPreviewView.setAlpha(1f);
                        try {
                            mCamera.setUpCamera();
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                            qsbk.app.werewolf.utils.ToastQueue.show("也许你的摄像头打不开哦~");
                        }
                    } else if (isMe(mSpeakingNumber)) {
                        hideLoadingBar();
                        mStartPushState = reason + " is me";
                        startPush(mSpeakingNumber);
                    } else if (isMe(mNextSpeakingNumber)) {
                        mStartPushState = reason + " next is me";
                        startPush(mNextSpeakingNumber);
                    } else {
                        mPreviewView.setVisibility(View.VISIBLE);
                        mPreviewView.setAlpha(0f);
                    }
                }
            };
        }
        removeDelayed(mTryPushRunnable);
        postDelayed(mTryPushRunnable);
    }

    @Override
    public void onSurfaceTextureDestroyed() {
        LogUtils.d("room", "preview onSurfaceTextureDestroyed");
        if (mCamera != null) {
            mCamera.releaseCamera();
        }
    }

    /**
     * Delays below zero are clamped to 0.
     */
    protected void showLoadingBar(int delay) {
        mLoadingBar.show(delay <= 0 ? 0 : delay);
    }


    protected void hideLoadingBar() {
        mLoadingBar.hide();
    }


    /**
     * Polls the publisher volume while a publisher exists and stops rescheduling once it is null;
     * a level of 60 gives an amplitude of 0.9.
     */
    private Runnable mVoiceLevelRunnable = new Runnable() {
        @Override
        public void run() {
            if (mPublisher != null) {
                int volumeLevel = mPublisher.getVolumeLevel();
                if (mVoiceEffect != null) {
                    mVoiceEffect.updateAmplitude(volumeLevel * 1.5f / 100);
                }
                postDelayed(this, VOICE_REFRESH_INTERVAL);
            }
        }
    };

    /**
     * URL of the pull in progress, dns suffix included. Non-null marks a started pull for
     * stopPull's report and for the name extraction in streamStat.
     */
    private String mStartPullFlag;
    private long mStartPullTime;

    /**
     * Pulls the current speaker's stream when there is a speaker above 0 who is not the local
     * seat, the activity is alive and an address exists at index speaker - 1: speaker 4 uses index
     * 3. The display stays transparent until the player reports a video size.
     */
    private void startPull() {
        FragmentActivity activity = getActivity();
        String url = null;
        if (mReceiveUrls != null && mReceiveUrls.size() > mSpeakingNumber - 1 && mSpeakingNumber > 0 && activity != null && !activity.isFinishing() && !isMe(mSpeakingNumber)) {
            url = mReceiveUrls.get(mSpeakingNumber - 1);
            if (!TextUtils.isEmpty(url)) {
                String domain = HttpClient.getDomain(url);
                String ip = com.qiushibaike.a.a.h.instance().getHttpDnsIp(domain);
                if(!TextUtils.isEmpty(ip)){
                    url = url + " dns=" + ip;
                }
                LogUtils.d("room", "startPull player " + mSpeakingNumber + " - " + url);

                mDisplayView.setVisibility(View.VISIBLE);
                mDisplayView.setAlpha(0);
                showLoadingBar(0);

                // The player and its listeners are created once and reused across pulls; release
                // frees it.
                if (mVideoPlayer == null) {
                    mVideoPlayer = VideoPlayer.create(true);
                    mVideoPlayer.setOnPreparedListener(new VideoPlayer.f() {
                        @Override
                        public void onPrepared(VideoPlayer vp) {
                            LogUtils.d("room", "pull prepared " + mVideoPlayer.getVideoWidth() + "，" + mVideoPlayer.getVideoHeight());
                            mVideoPlayer.start();
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // A stream that reports zero width or height keeps the display
                                    // transparent.
                                    if (mVideoPlayer.getVideoWidth() != 0 && mVideoPlayer.getVideoHeight() != 0) {
                                        mDisplayView.setAlpha(1f);
                                    } else {
                                        mDisplayView.setAlpha(0f);
                                    }
                                }
                            });

                            hideLoadingBar();

                            mPullHasSuccess = true;
                            if (!mPullHasReport) {
                                long duration = SystemClock.elapsedRealtime() - mStartPullTime;
                                LogUtils.e("abc", "I:start_pull S:1 T:" + duration);
                                streamStat("start_pull", true, duration);

                                mPullHasReport = true;
                            }
                        }
                    });
                    // Errors keep the loading bar up, hide the video and retry after 1 s.
                    mVideoPlayer.setOnErrorListener(new VideoPlayer.c() {
                        @Override
                        public void onError(VideoPlayer vp, int what, int extra) {
                            LogUtils.e("room", "pull error " + what + ", " + extra);

                            showLoadingBar(0);

                            mDisplayView.setAlpha(0);
                            postDelayed(mRepullRunnable, 1000);
                            mVideoPlaying = false;
                            i.onEvent(getContext(), EVENT_ID_PULL, qsbk.app.werewolf.utils.AccountManager.getInstance().getUserId() + "", "error", what + "", extra + "-" + mReportCount + "-" + getDay());
                            mReportCount++;
                            mRepullCount++;
                        }
                    });
                    mVideoPlayer.setOnInfoListener(new VideoPlayer.e() {

                        @Override
                        public void onInfo(VideoPlayer vp, int what, int extra) {
                            LogUtils.d("room", "pull info " + what + ", " + extra);
                            switch (what) {
                                case 2://开始缓冲
                                    mBufferingCount++;
                                    showLoadingBar(200);
                                    break;
                                case 3://缓冲结束
                                    hideLoadingBar();
                                    break;
                            }
                        }
                    });
                }

                // Counters and report flags reset on every startPull call, re-pulls included.
                mRepullCount = 0;
                mBufferingCount = 0;
                mPullHasReport = false;
                mPullHasSuccess = false;

                mStartPullFlag = url;
                mStartPullTime = SystemClock.elapsedRealtime();

                // Without a surface, mVideoPlaying stays false, so the display callback calls
                // startPull again once a surface exists.
                mVideoPlaying = mSurface != null;
                mVideoPlayer.setSurface(mSurface, mWidth, mHeight);
                mVideoPlayer.setDataSource(url);
                mVideoPlayer.prepareAsync();
            }
        }
    }

    /**
     * Report with retry and stall counts. For stop events, the text after " dns=" in the matching
     * URL becomes A: five characters are skipped, so "X dns=Y" gives Y.
     */
    private void streamStat(String event, boolean success, int retryCount, int stallCount) {
        Map<String, String> params = new HashMap<>();
        params.put("I", event);
        params.put("S", success ? "1" : "0");
        params.put("E", Integer.toString(retryCount));
        params.put("B", Integer.toString(stallCount));
        String ip = null;
        if ("stop_pull".equalsIgnoreCase(event) && !TextUtils.isEmpty(mStartPullFlag) && mStartPullFlag.contains(" dns=")) {
            ip = mStartPullFlag.substring(mStartPullFlag.indexOf(" dns=") + 5);
        } else if ("stop_push".equalsIgnoreCase(event) && !TextUtils.isEmpty(mPublishUrl) && mPublishUrl.contains(" dns=")) {
            ip = mPublishUrl.substring(mPublishUrl.indexOf(" dns=") + 5);
        }
        if (!TextUtils.isEmpty(ip)) {
            params.put("A", ip);
        }
        streamStat(params);
    }

    /**
     * Start report with success and the time in milliseconds since the start.
     */
    private void streamStat(String event, boolean success, long duration) {
        Map<String, String> params = new HashMap<>();
        params.put("I", event);
        params.put("S", success ? "1" : "0");
        params.put("T", Long.toString(duration));
        streamStat(params);
    }

    /**
     * For pull events, adds N, the stream name cut from the pull URL by a template with one $:
     * template A$B and URL AxyzB give xyz. Only players post, and R and D are added when the
     * request builds its parameters.
     */
    public void streamStat(final Map<String, String> params) {
        String event = params.get("I");
        if (!TextUtils.isEmpty(event)) {
            if (event.contains("_pull") && !TextUtils.isEmpty(mPullTemplate) && mPullTemplate.contains("$") && !TextUtils.isEmpty(mStartPullFlag)) {
                String[] array = mPullTemplate.split("\\$");
                if (array.length == 2) {
                    if (!TextUtils.isEmpty(array[0]) && !TextUtils.isEmpty(array[1])
                            && mStartPullFlag.startsWith(array[0]) && mStartPullFlag.endsWith(array[1])) {
                        String name = mStartPullFlag.substring(array[0].length(), mStartPullFlag.length() - array[1].length());
                        params.put("N", name);
                    }
                }
            }
        }

        if (!isWatchUser()) {
            HttpClient.getInstance().post(qsbk.app.werewolf.utils.UrlConfig.STREAM_STAT, new WerewolfHttpCallback() {
                @Override
                public Map<String, String> getParams() {
                    params.put("R", Integer.toString(WerewolfWebSocket.getInstance().getRoomId()));
                    params.put("D", Integer.toString(getDay()));
                    return params;
                }
            }, "streamStat", true);
        }
    }

    /**
     * Day number from the held day message, else parsed from the tips text.
     */
    public int getDay() {
        return mDayMessage != null ? mDayMessage.day : getCurrentDay();
    }

    /**
     * Night number from the held night message, else parsed from the tips text.
     */
    public int getNight() {
        return mNightMessage != null ? mNightMessage.day : getCurrentDay();
    }

    /**
     * Applies one seat event to seats 1 to mPlayerCount, creating the Player when new. 1 is an
     * enter with user data and 5 a role; 2 and 45 mark offline, except after game over; 46 marks
     * online and restarts the pull when that seat is the current remote speaker. The player is
     * then registered and placed in its column.
     */
    private void updateSeat(Message message) {
        int number = message.number;
        if (number > 0 && number <= mPlayerCount) {
            Player player = mPlayersMap.get(number);
            if (player == null) {
                player = new Player();
            }

            player.number = number;
            if (message.type == 1) {
                EnterMessage enterMessage = (EnterMessage) message;
                player.isYou = enterMessage.isYou;
                player.offline = false;
                player.user = enterMessage.user;
            } else if (message.type == 5) {
                player.role = ((AssignRoleMessage) message).role;
                player.offline = false;
            } else if (message.type == 2 || message.type == 45) {
                player.offline = !isGameOver;
                player.voiceSpeaking = false;
            } else if (message.type == 46) {
                player.offline = false;
                if (mSpeakingNumber == message.number) {
                    if (!isMe(mSpeakingNumber)) {
                        stopPush();
                        startPull();
                    }
                }
            }
            updatePlayerMap(player);

            if (isLeftPlayer(number)) {
                mPlayersLeft.set(number - 1, player);
                mPlayersLeftAdapter.notifyDataSetChanged();
            } else {
                // Right index is mPlayerCount - number: with 9 seats, seat 9 is index 0 and seat 6
                // is index 3.
                mPlayersRight.set(mPlayerCount - number, player);
                mPlayersRightAdapter.notifyDataSetChanged();
            }
        }
    }

    public int getRightPlayerCount() {
        return mPlayerCount / 2;
    }

    /**
     * Replaces any running countdown and shows mm:ss every half second: 75 shows 01:15.
     */
    private void startCountDown(long second) {
        doCancelCountDownTimer();
        // The extra 500 ms makes the first tick divide to the full count: 15 runs 15500 ms, so it
        // shows 00:15 rather than dropping to 00:14 at once.
        mCountDownTimer = new CountDownTimer(second * 1000 + 500, 500) {
            @Override
            public void onTick(long millisUntilFinished) {
                millisUntilFinished /= 1000;
                // In the last 10 s the color alternates each second, warning color on even seconds
                // and white on odd ones.
                if (millisUntilFinished >= 0 && millisUntilFinished <= 10) {
                    if (millisUntilFinished % 2 == 0) {
                        tvCountDown.setTextColor(qsbk.app.core.utils.AppUtils.getInstance().getAppContext().getResources().getColor(R.color.count_down_timeout));
                    } else {
                        tvCountDown.setTextColor(qsbk.app.core.utils.AppUtils.getInstance().getAppContext().getResources().getColor(R.color.white));
                    }
                } else {
                    tvCountDown.setTextColor(qsbk.app.core.utils.AppUtils.getInstance().getAppContext().getResources().getColor(R.color.white));
                }
                long min = millisUntilFinished / 60;
                long sec = millisUntilFinished % 60;
                StringBuilder sb = new StringBuilder();
                if (min < 10) {
                    sb.append(0);
                }
                sb.append(min).append(':');
                if (sec < 10) {
                    sb.append(0);
                }
                sb.append(sec);

                tvCountDown.setText(sb.toString());
            }

            @Override
            public void onFinish() {
                tvCountDown.setText("00:00");
            }
        };
        mCountDownTimer.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.d("room", "onResume");

        // The in-game flag is true only for seated players.
        qsbk.app.werewolf.utils.AccountManager.getInstance().setInGame(!isWatchUser());

        mNeedShowFlowWindow = true;
        // With a surface, the pull restarts; without one, the display stays transparent until the
        // surface callback starts it.
        if (mDisplayView != null) {
            if (mSurface == null) {
                mDisplayView.setVisibility(View.VISIBLE);
                mDisplayView.setAlpha(0f);
            } else {
                startPull();
            }
        }

        if (mPreviewView != null) {
            if (mCamera != null && mCamera.isCameraEnable()) {
                tryPush("onResume");
            } else {
                mPreviewView.setVisibility(View.VISIBLE);
                mPreviewView.setAlpha(0f);//TextureView 通过透明度隐藏预览界面
            }
        }
        // The match socket is closed before the room socket reconnects, and message 44 is sent
        // every time the fragment resumes.
        qsbk.app.werewolf.utils.MatchWebSocket.getInstance().disconnect();
        if (!WerewolfWebSocket.getInstance().isConnected()) {
            connectRoom();
        }

        sendMessage(BaseMessage.create(44));
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected boolean needShowFlowWindow() {
        // mPlayerMe is non-null here because the watcher check comes before it.
        return mNeedShowFlowWindow && !isGameOver && !isWatchUser() && !mPlayerMe.isDead();
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtils.d("room", "onStop");
        // Sends 43 when connected, the counterpart of the 44 sent from onResume, and stores the
        // time under lastPlayTime.
        if (WerewolfWebSocket.getInstance().isConnected()) {
            sendMessage(BaseMessage.create(43));
        }

        qsbk.app.core.utils.PreferenceUtils.instance().putLong("lastPlayTime", System.currentTimeMillis());
    }

    @Override
    public void release() {
        // Also disconnects and detaches the room socket and frees the video player; doReview and
        // finish call this too.
        super.release();
        mLoadingBar.releaseResource();
        WerewolfWebSocket.getInstance().disconnect();
        WerewolfWebSocket.getInstance().detach();
        mStopPushState = "stop for release";
        if (mVideoPlayer != null) {
            mVideoPlayer.release();
            mVideoPlayer = null;
        }
    }

    /**
     * Tears everything down after the superclass: dialogs, voice and streams first, then buttons,
     * the call listener, addresses and collections. The collections end up null, which
     * handleMessage checks for.
     */
    @Override
    public void onDestroy() {
        LogUtils.d("room", "RoomFragment onDestroy");
        super.onDestroy();
        closeInfoConfirmDialog();
        leaveVoiceChat();

        stopPullAndPush();

        if (btnDone != null) {
            btnDone.release();
            btnDone = null;
        }
        if (btnOrder != null) {
            btnOrder.release();
            btnOrder = null;
        }
        if (btnSheriff != null) {
            btnSheriff.release();
            btnSheriff = null;
        }
        if (btnBarrage != null) {
            btnBarrage.release();
            btnBarrage = null;
        }
        if (btnReview != null) {
            btnReview.release();
            btnReview = null;
        }
        if (btnMoreTime != null) {
            btnMoreTime.release();
            btnMoreTime = null;
        }
        if (btnMoreContainer != null) {
            btnMoreContainer.release();
            btnMoreContainer = null;
        }
        if (mFrameAnimationView != null) {
            mFrameAnimationView.release();
            mFrameAnimationView = null;
        }
        TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            tm.listen(mLivePhoneStateListener, PhoneStateListener.LISTEN_NONE);
        }

        mPublishUrl = null;
        if (mReceiveUrls != null) {
            mReceiveUrls.clear();
            mReceiveUrls = null;
        }
        if (mPlayersLeft != null) {
            mPlayersLeft.clear();
            mPlayersLeft = null;
        }
        if (mPlayersRight != null) {
            mPlayersRight.clear();
            mPlayersRight = null;
        }
        if (mItems != null) {
            mItems.clear();
            mItems = null;
        }
        if (mPlayersMap != null) {
            mPlayersMap.clear();
            mPlayersMap = null;
        }
        if (mPlayerSeatMap != null) {
            mPlayerSeatMap.clear();
            mPlayerSeatMap = null;
        }
        if (mVoteMap != null) {
            mVoteMap.clear();
            mVoteMap = null;
        }
        mNightMessage = null;
        mDayMessage = null;

        if (mSpeakAnim != null) {
            mSpeakAnim.cancel();
            mSpeakAnim = null;
        }
        cancelBackgroundLightAnim();

        ImageLoader.releaseLastLoadedImage();
    }

    /**
     * Sends a role action with local side effects by type. 8 records the local vote as a type 19
     * update so it shows at once; 10 plays a sound for a non-zero target and shows the remaining
     * night time; other types are sent as they are.
     */
    public void doRoleAction(VoteMsg msg) {
        if (msg != null) {
            if (msg.type == 8) {
                if (mPlayerMe != null) {
                    VoteMessage voteMessage = new VoteMessage();
                    voteMessage.number = msg.number;
                    voteMessage.from = mPlayerMe.number;
                    voteMessage.type = 19;
                    doUpdateVoteOntime(voteMessage);

                    sendMessage(msg);
                }
            } else if (msg.type == 10) {
                if (msg.number != 0) {
                    playAloneMusic(R.raw.bg_doctor_kill);
                }
                doRemainCountDown(null);
                sendMessage(msg);
            } else if (msg.type == 12) {
                // Type 12 shows the ShootTargetDialog confirm for 3 s, only for a real target and
                // not on the first night.
                if(msg.number > 0 && getNight() > 1){
                    CountDownMessage message = new CountDownMessage(12);
                    message.number = msg.number;
                    message.count = 3;
                    onInfoConfirm(message, ShootTargetDialog.class);
                }
                sendMessage(msg);
            } else {
                sendMessage(msg);
            }
        }
    }

    /**
     * Empty during the ranking first night or for an unknown seat.
     */
    public String getAvatar(int number) {
        Player player = mPlayersMap.get(number);
        return player != null && !isRankingFirstNight() ? player.getUserAvatar() : "";
    }

    /**
     * Animates the role hat from the dismissed dialog's rectangle to the local seat's role icon
     * when that row is on screen. The icon hides during the flight, then pulses along with the
     * avatar.
     */
    @Override
    public void roleConfirmDismiss(Rect globalVisibleRect) {
        if (mPlayerMe != null) {
            if (globalVisibleRect != null) {
                Rect targetVisibleRect = getPlayerPosition(mPlayerMe.number);
                if (targetVisibleRect.bottom > 0) {
                    mRoleHat.setVisibility(View.VISIBLE);
                    mRoleHat.setImageResource(ThemeUtils.getRoleResId(mPlayerMe.role));

                    final View playerView = getPlayerView(mPlayerMe.number);
                    final View viewRole = playerView.findViewById(R.id.iv_role);
                    final View avatar = playerView.findViewById(R.id.avatar);
                    if (viewRole != null) {
                        viewRole.setVisibility(View.GONE);
                    }

                    int signWidth = WerewolfUtils.dp2Int(25);
                    int fromX = globalVisibleRect.left;
                    int toX = targetVisibleRect.left;
                    int fromY = globalVisibleRect.top;
                    int toY = targetVisibleRect.top;
                    // Left-column seats land 25 dp up and to the left of the icon, right-column
                    // seats only 25 dp up.
                    if (isLeftPlayer(mPlayerMe.number)) {
                        toX = targetVisibleRect.left - signWidth;
                        toY = targetVisibleRect.top - signWidth;
                    } else {
                        toX = targetVisibleRect.left;
                        toY = targetVisibleRect.top - signWidth;
                    }
                    ObjectAnimator translationX = ObjectAnimator.ofFloat(mRoleHat, "translationX", fromX, toX);
                    ObjectAnimator translationY = ObjectAnimator.ofFloat(mRoleHat, "translationY", fromY, toY);
                    ObjectAnimator scaleX = ObjectAnimator.ofFloat(mRoleHat, "scaleX", 1.2f, 1f, 0.5f);
                    ObjectAnimator scaleY = ObjectAnimator.ofFloat(mRoleHat, "scaleY", 1.2f, 1f, 0.5f);
                    ObjectAnimator alpha = ObjectAnimator.ofFloat(mRoleHat, "alpha", 1f, 0.7f, 0.5f);
                    {
                        AnimatorSet set = new AnimatorSet();
                        set.play(translationX).with(translationY).with(scaleX).with(scaleY).with(alpha);
                        set.setInterpolator(new AccelerateInterpolator());
                        set.setDuration(1000);
                        set.start();
                    }

                    // The hat is laid out at the start rectangle. After 1 s, matching the flight,
                    // it hides and the icon and avatar pulse for 1.5 s.
                    mRoleHat.layout(globalVisibleRect.left, globalVisibleRect.top, globalVisibleRect.right, globalVisibleRect.bottom);
                    postDelayed(new Runnable() {//物理坐标系，必须要等mRoleHat view显示出来才可以使用动画
                        @Override
                        public void run() {
                            mRoleHat.setVisibility(View.GONE);
                            mRoleHat.setImageResource(0);
                            if (viewRole != null) {
                                viewRole.setVisibility(View.VISIBLE);
                                ObjectAnimator animScaleX = ObjectAnimator.ofFloat(viewRole, "scaleX", 1f, 1.1f, 1f, 0.9f, 1f);
                                ObjectAnimator animScaleY = ObjectAnimator.ofFloat(viewRole, "scaleY", 1f, 1.1f, 1f, 0.9f, 1f);
                                {
                                    AnimatorSet set = new AnimatorSet();
                                    set.play(animScaleX).with(animScaleY);
                                    set.setDuration(1500);
                                    set.start();
                                }
                            }

                            if (avatar != null) {
                                ObjectAnimator animScaleX = ObjectAnimator.ofFloat(avatar, "scaleX", 1f, 1.1f, 1f, 0.9f, 1f);
                                ObjectAnimator animScaleY = ObjectAnimator.ofFloat(avatar, "scaleY", 1f, 1.1f, 1f, 0.9f, 1f);
                                AnimatorSet set = new AnimatorSet();
                                set.play(animScaleX).with(animScaleY);
                                set.setDuration(1500);
                                set.start();
                            }
                        }
                    }, 1000);
                }
            }
        }
    }

    /**
     * Screen rectangle of a seat's role icon, or an empty one when that row is not a current
     * child. It uses the same index mapping as the columns, so seat 7 of 9 is right child 2.
     */
    private Rect getPlayerPosition(int number) {
        Rect rect = new Rect();
        View playerView = null;
        if (isLeftPlayer(number)) {
            if (number - 1 >= 0 && number - 1 < mPlayersLeftRecyclerView.getChildCount()) {
                playerView = mPlayersLeftRecyclerView.getChildAt(number - 1);
            }
        } else {
            if (mPlayerCount - number >= 0 && mPlayerCount - number < mPlayersRightRecyclerView.getChildCount()) {
                playerView = mPlayersRightRecyclerView.getChildAt(mPlayerCount - number);
            }
        }
        if (playerView != null) {
            View viewRole = playerView.findViewById(R.id.iv_role);
            if (viewRole != null) {
                viewRole.getGlobalVisibleRect(rect);
            }
        }
        return rect;
    }

    private View getPlayerView(int number) {
        View playerView = null;
        if (isLeftPlayer(number)) {
            if (number - 1 >= 0 && number - 1 < mPlayersLeftRecyclerView.getChildCount()) {
                playerView = mPlayersLeftRecyclerView.getChildAt(number - 1);
            }
        } else {
            if (mPlayerCount - number >= 0 && mPlayerCount - number < mPlayersRightRecyclerView.getChildCount()) {
                playerView = mPlayersRightRecyclerView.getChildAt(mPlayerCount - number);
            }
        }
        return playerView;
    }

    /**
     * Reads only the left adapter; doAvatarClicked always puts the same selection on both.
     */
    public int getSelectedItem() {
        return mPlayersLeftAdapter.getSelectItem();
    }

    /**
     * During an action phase a tap selects the seat if the local player is alive, or dead with
     * type 22, 90 or 62; types of 0 or below, 28 and 61 never select. Any other tap shows the
     * local role or another player's info.
     */
    public void doAvatarClicked(int number, int type) {
        if (type > 0 && type != 28 && type != 61 && mPlayerMe != null
                && (!mPlayerMe.isDead() || mPlayerMe.isDead() && (type == 22 || type == 90 || type == 62))) {
            mPlayersLeftAdapter.setSelectItem(number);
            mPlayersRightAdapter.setSelectItem(number);

            if (type == 18 || type == 89) {
                Player player = mPlayersMap.get(number);
                // Unless the target is a revealed idiot, choosing ends the action: sound plays,
                // status and btnDone hide, vote mode goes off, and the remaining night time shows.
                if (player == null || !qsbk.app.werewolf.utils.GameUtils.isIdiot(player.role) || !player.noNeedHideRole) {
                    playAloneMusic(R.raw.bg_doctor_kill);
                    hideStatus();
                    btnDone.hideAndUnbindEventType();
                    mPlayersLeftAdapter.setVote(0);
                    mPlayersRightAdapter.setVote(0);
                    doRemainCountDown(null);
                }
            } else if (type == 20) {
                playAloneMusic(R.raw.bg_wolf_kill);
            } else if (type == 21 || type == 88) {
                playAloneMusic(R.raw.bg_seer_check);
            } else if (type == 53) {
                playAloneMusic(R.raw.bg_guard);
            }
            notifyDataSetChanged();
        } else if (!getActivity().isFinishing()) {
            if (mPlayerMe != null && isMe(number)) {//查看自己的身份
                if (!isMe(mSpeakingNumber)) {
                    CountDownMessage message = new CountDownMessage();
                    message.type = 5;
                    message.count = 0;
                    message.number = number;
                    onInfoConfirm(message, RoleConfirmDialog.class);
                }
            } else {
                // Info is blocked on the ranking first night. Otherwise the dialog's flag is true
                // for watchers, dead players and after game over.
                if (isRankingFirstNight()) {
                    qsbk.app.werewolf.utils.ToastQueue.show("首夜无法查看资料");
                } else {
                    new UserInfoDialog(this, mPlayersMap.get(number), isWatchUser() || isMeDead() || isGameOver).show();
                }
            }
        }
    }

    /**
     * True only in the ranking theme, on night 1, before any day message.
     */
    public boolean isRankingFirstNight() {
        return ThemeUtils.isRankingTheme() && (getNight() == 1 && mDayMessage == null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pushpreview:
                doChangeFilter();
                break;
            case R.id.btn_review:
                btnReview.setSelected(!btnReview.isSelected());
                llMessages.setVisibility(!btnReview.isSelected() ? View.GONE : View.VISIBLE);
                break;
            case R.id.btn_more_time://使用加时卡
                doUseMoreTimeCard();
                break;
            case R.id.tv_watcher_count://显示规则
                showHelpDialog();
                break;
            case R.id.send:
                doComment();
                break;
        }
    }

    /**
     * While someone speaks, sends 110 with the speaker's seat if a card is held; without a card
     * nothing is sent. Outside a speech the user is told it failed.
     */
    private void doUseMoreTimeCard() {
        if (mSpeakingNumber > 0) {
            if (qsbk.app.werewolf.utils.AccountManager.getInstance().getMoreTimeCardCount() > 0) {
                sendMessage(Message.create(110, mSpeakingNumber));
            } else if (qsbk.app.werewolf.utils.AccountManager.getInstance().getBalance() > 0) {
            }
        } else {
            qsbk.app.werewolf.utils.ToastQueue.show("非发言时间，使用加时卡失败！");
        }
    }

    /**
     * Reuses doSpeaking with the message to restart the turn's countdown and banner, then shows
     * the seat and the added time.
     */
    private void doUseMoreTimeCardResult(BaseMessage msg) {
        closeInfoConfirmDialog();
        MoreTimeMessage message = (MoreTimeMessage) msg;
        doSpeaking(message);
        qsbk.app.werewolf.utils.ToastQueue.show(qsbk.app.core.utils.AppUtils.getInstance().getAppContext().getString(R.string.use_card_more_time, message.number, message.addedTime));
    }

    /**
     * Sends a non-empty trimmed comment, clears the box, hides the bar and keyboard and restores
     * the action buttons; an empty comment only shows a notice.
     */
    private void doComment() {
        String comment = mCommentET.getText().toString().trim();
        if (TextUtils.isEmpty(comment)) {
            qsbk.app.werewolf.utils.ToastQueue.show(getString(R.string.comment_empty));
        } else {
            sendMessage(CommentMsg.create(comment));
            btnDone.setVisibility(View.VISIBLE);

            mCommentET.setText("");
            mCommentLayout.setVisibility(View.INVISIBLE);
            llAction.setVisibility(View.VISIBLE);
            btnMoreContainer.setVisibility(View.VISIBLE);

            qsbk.app.core.utils.KeyboardUtils.hideSoftInput(getActivity());
        }
    }

    /**
     * Shared cleanup after any btnDone choice: the button unbinds, the banner and status hide, and
     * speaking and votes reset.
     */
    private void onBtnDoneClick() {
        btnDone.hideAndUnbindEventType();
        hideTvSpeaking();
        hideStatus();
        clearPlayerSpeaking();
    }

    /**
     * Cancels the banner animation before hiding, so showTvSpeaking builds a new set next time.
     */
    private void hideTvSpeaking() {
        if (mSpeakAnim != null) {
            mSpeakAnim.cancel();
            mSpeakAnim = null;
        }
        tvSpeakingLayout.setVisibility(View.GONE);
    }

    /**
     * Two bars slide out to the screen width and back in 2 s, in opposite directions.
     */
    private void showTvSpeaking() {
        tvSpeakingLayout.setVisibility(View.VISIBLE);
        int toX = WindowUtils.getScreenWidth();
        int fromX = 0;
        ObjectAnimator translationX1 = ObjectAnimator.ofFloat(tvSpeakingRunning1, "translationX", fromX, toX, fromX);
        ObjectAnimator translationX2 = ObjectAnimator.ofFloat(tvSpeakingRunning2, "translationX", -fromX, -toX, -fromX);
        if (mSpeakAnim == null) {
            mSpeakAnim = new AnimatorSet();
        }
        mSpeakAnim.playTogether(translationX1, translationX2);
        mSpeakAnim.setDuration(2000);
        mSpeakAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        mSpeakAnim.start();
    }

    @Override
    public void onBackPressed() {
        // An open comment bar is closed first; only a second back press reaches the superclass.
        if (mCommentLayout != null && mCommentLayout.getVisibility() == View.VISIBLE) {
            llAction.setVisibility(View.VISIBLE);
            btnMoreContainer.setVisibility(View.VISIBLE);
            mCommentLayout.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void finish() {
        // Stops call listening, releases streams and the socket, and frees the barrage before the
        // superclass finishes.
        TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            tm.listen(mLivePhoneStateListener, PhoneStateListener.LISTEN_NONE);
        }

        release();
        if (mBarrageLayout != null) {
            mBarrageLayout.releaseResource();
            mBarrageLayout = null;
        }
        super.finish();
    }

    @Override
    protected boolean isForceQuitRequired() {
        // Forced quit applies only to a living seated player while the game runs.
        return !isWatchUser() && !isMeDead() && !isGameOver;
    }
}
