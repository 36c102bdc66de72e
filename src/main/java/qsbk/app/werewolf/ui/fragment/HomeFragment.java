/*
 * Shows the home screen's list of game areas, plays the looping home background music, and sends
 * taps on areas and buttons to the matching dialog or room screen. onResume and network-change
 * broadcasts call loadDataElseNetwork. It either asks the server for fresh areas (at most once per
 * 30-minute window) or fills the shared mGameItems list from GameConfig until enough items arrive.
 * The list is shared with the adapter, so every change to it is followed by notifyDataSetChanged.
 * A local broadcast receiver is registered in onCreate and unregistered in onDestroy; it handles
 * the music switches and quiz results, and quiz results can unlock the standard area and launch a
 * highlight mask over a list row.
 */
package qsbk.app.werewolf.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import qsbk.app.core.a.HttpClient;
import qsbk.app.core.model.Share;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.ui.base.BaseFragment;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.utils.NetworkUtils;
import qsbk.app.core.utils.PreferenceUtils;
import qsbk.app.core.utils.Stopwatch;
import qsbk.app.werewolf.AppController;
import qsbk.app.werewolf.R;
import qsbk.app.werewolf.a.HomeGameAdapter;
import qsbk.app.werewolf.a.OnItemClickListener;
import qsbk.app.werewolf.b.SettingDialog;
import qsbk.app.werewolf.b.WatchGameDialog;
import qsbk.app.werewolf.b.RankDialog;
import qsbk.app.werewolf.b.PrivateRoomDialog;
import qsbk.app.werewolf.model.ConfigResponse;
import qsbk.app.werewolf.model.HomeGameItem;
import qsbk.app.werewolf.ui.MainActivity;
import qsbk.app.werewolf.ui.SplashActivity;
import qsbk.app.werewolf.ui.question.QuestionGuideMaskActivity;
import qsbk.app.werewolf.ui.room.RoomActivity;
import qsbk.app.werewolf.ui.room.RoomEntryActivity;
import qsbk.app.werewolf.utils.GameUtils;
import qsbk.app.werewolf.utils.FontUtils;
import qsbk.app.werewolf.utils.GameRecoveryUtils;
import qsbk.app.werewolf.utils.ToastQueue;
import qsbk.app.werewolf.utils.MusicSettings;
import qsbk.app.werewolf.utils.WerewolfUtils;
import qsbk.app.werewolf.utils.UrlConfig;
import qsbk.app.werewolf.widget.AnimateButton;

public class HomeFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = HomeFragment.class.getSimpleName();
    /**
     * Compared against mUpdateTime.getDelta(), read as milliseconds: 30 * 60 * 1000 = 1,800,000,
     * so at most one timed server fetch per half hour.
     */
    private static final int UPDATE_CONFIG_TIME_LIMIT = 30 * 60 * 1000; // 更新游戏区域的间隔为30分钟

    private AnimateButton mHistoryBtn;
    private AnimateButton mHomeWatchBtn;
    private AnimateButton mSettingBtn;

    private RecyclerView mGameItemsRv;
    private HomeGameAdapter mGameItemAdapter;
    private List<HomeGameItem> mGameItems = new ArrayList<>();

    private qsbk.app.core.utils.PlayerManager mPlayerManager;

    /**
     * Cleared the first time the user enters an area through enterRoom(HomeGameItem), and never
     * set back in this class, so a later recovery callback will not pull the user into an old
     * room.
     */
    private boolean canAutoEnterRoom = true;

    /**
     * Stays true until the list is filled with more than two configured items or with any
     * non-empty server list; while true, each load rebuilds the list from GameConfig.
     */
    private boolean mRefreshDataRequried = true;

    private Stopwatch mUpdateTime = new Stopwatch();
    /**
     * Last focus value passed to onWindowFocusChanged; startRankingAnim animates only when this is
     * true and the fragment is not hidden.
     */
    private boolean mHasFocus;
    /**
     * Counts failed item requests across the fragment's lifetime and is never reset here, so at
     * most three retries happen in total: failures 1 to 3 retry and the fourth does not.
     */
    private AtomicInteger mRetryCount = new AtomicInteger();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered on the application context in onCreate rather than onResume, so broadcasts
        // also arrive while the fragment is paused or hidden, until onDestroy unregisters it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("network_change");
        filter.addAction("bg_music_switch");
        filter.addAction("bg_music_stop");
        filter.addAction("after_answer_question");
        LocalBroadcastManager.getInstance(AppUtils.getInstance().getAppContext()).registerReceiver(mBroadcastReceiver, filter);
    }

    @Override
    protected void initView() {
        mHistoryBtn = (AnimateButton) findViewById(R.id.history);
        mHomeWatchBtn = (AnimateButton) findViewById(R.id.home_watch);
        mSettingBtn = (AnimateButton) findViewById(R.id.setting);
        mHistoryBtn.setTypeface(FontUtils.getMFTongXinFont());
        mHomeWatchBtn.setTypeface(FontUtils.getMFTongXinFont());
        mSettingBtn.setTypeface(FontUtils.getMFTongXinFont());
        mGameItemsRv = (RecyclerView) findViewById(R.id.game_items);
        mHistoryBtn.setOnClickListener(this);
        mHomeWatchBtn.setOnClickListener(this);
        mSettingBtn.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The position check drops clicks whose position falls outside the current list, such as a
        // negative position, instead of throwing.
        mGameItemAdapter = new HomeGameAdapter(getContext(), mGameItems, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if(position >= 0 && position < mGameItems.size()) {
                    HomeGameItem gameItem = mGameItems.get(position);
                    enterRoom(gameItem);
                }
            }
        });
        AppUtils.weakenRecyclerViewAnimations(mGameItemsRv);
        mGameItemsRv.setAdapter(mGameItemAdapter);
        mGameItemsRv.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // startPlayBgMusic uses this without a null check, so the music methods rely on initData
        // having run first.
        mPlayerManager = qsbk.app.core.utils.PlayerManager.getInstance();
        // A recovered game is only re-entered if the user has not already picked an area
        // themselves (see canAutoEnterRoom).
        GameRecoveryUtils.recoveryIfNeed(new GameRecoveryUtils.RecoveryCallback() {

            @Override
            public void onRecovery(String area, int roomId, int playerCount) {
                autoEnterRoom(area, roomId, playerCount);
            }
        });
    }

    private void loadDataElseNetwork() {
        // The stopwatch is renewed as soon as the request is sent, not on success, so after a
        // failure (and its retries) the next timed fetch waits another full window.
        if (mUpdateTime.getDelta() >= UPDATE_CONFIG_TIME_LIMIT) {
            requestGameItemFromServer();
            mUpdateTime.renew();
        } else if (mRefreshDataRequried) { //只需要刷新一次
            mGameItems.clear();
            List<HomeGameItem> gameItems = qsbk.app.werewolf.utils.GameConfig.getInstance().getGameItems();
            if (gameItems != null) {
                mGameItems.addAll(gameItems);
            }
            // Two or fewer items count as incomplete: for example, a config with 2 items triggers
            // a server fetch and keeps the flag true, so the next load rebuilds from config again
            // unless the fetch succeeds.
            if (mGameItems.size() <= 2) { // TODO hard coding
                requestGameItemFromServer();
            } else {
                mRefreshDataRequried = false;
            }
            // Notified even when a fetch is in flight, so the cached items appear at once and the
            // server result replaces them later.
            mGameItemAdapter.notifyDataSetChanged();
        }
    }

    private void autoEnterRoom(String area, int roomId, int playerCount) {
        if (canAutoEnterRoom) {
            enterRoom(area, "", roomId, playerCount);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs on both show and hide; startRankingAnim then restarts the animation only when the
        // fragment is visible and focused.
        startPlayBgMusic();
        startRankingAnim();

    }


    public void onWindowFocusChanged(boolean hasFocus) {
        mHasFocus = hasFocus;
        startRankingAnim();
        if (hasFocus) {
            // One-shot preference flag: when set, the list is redrawn once and the flag is
            // cleared. The adapter check covers focus events that arrive before initData.
            if (PreferenceUtils.instance().getBoolean("refresh_game_area", false) && mGameItemAdapter != null) {
                mGameItemAdapter.notifyDataSetChanged();
                PreferenceUtils.instance().putBoolean("refresh_game_area", false);
            }
            startPlayBgMusic();
        }
    }

    public void startPlayBgMusic() {
        // Skips starting when something is already playing, so repeated focus and visibility
        // events do not restart the track; the second argument makes it loop.
        if (!mPlayerManager.isPlaying() && MusicSettings.getSwitchBgMusic()) {
            mPlayerManager.play(WerewolfUtils.getPlayPath(R.raw.bg_home), true);
        }
    }

    private void startRankingAnim() {
        if (mGameItemAdapter != null) {
            // Always stopping first keeps repeated calls from stacking animations; the restart
            // needs both focus and visibility.
            mGameItemAdapter.stopAnim();
            if (mHasFocus && !isHidden())
                mGameItemAdapter.startAnim();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.d(TAG, "onResume");
        loadDataElseNetwork();
    }

    public void stopPlayBgMusic() {
        if (mPlayerManager != null) {
            mPlayerManager.stop();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.d(TAG, "onPause");
        stopPlayBgMusic();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopPlayBgMusic();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.history:
                toHistory();
                break;
            case R.id.home_watch:
                showWatchGame();
                break;
            case R.id.setting:
                toSetting();
                break;
            default:
                break;
        }
    }

    private void toHistory() {
        new qsbk.app.werewolf.b.GameHistoryDialog(this).show();
    }

    private void toSetting() {
        SettingDialog settingDialog = new SettingDialog(this);
        settingDialog.show();
        settingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // If the user is logged out when settings close, login is launched through the
                // host, which is cast to MainActivity and so must be that activity.
                if (!qsbk.app.werewolf.utils.AccountManager.getInstance().isLogin()) {
                    ((MainActivity) getActivity()).launchLogin();
                }
            }
        });
    }

    /**
     * Looks up the first area whose code matches and enters it; an empty code or no match does
     * nothing.
     */
    public void enterRoom(String areaCode) {
        if (mGameItems == null || TextUtils.isEmpty(areaCode))
            return;
        for (int i = 0; i < mGameItems.size(); i++) {
            HomeGameItem gameItem = mGameItems.get(i);
            if (TextUtils.equals(areaCode, gameItem.code)) {
                enterRoom(gameItem);
                break;
            }
        }
    }

    private void enterRoom(HomeGameItem gameItem) {
        // The level lock applies only to logged-in users; level 0 means no lock. For example, an
        // area of level 5 and a user of level 3 shows the area's reason, or "5级解锁" when the reason
        // is empty. Logged-out users go straight to the open check.
        if (gameItem.level != 0 && qsbk.app.werewolf.utils.AccountManager.getInstance().isLogin()
                && qsbk.app.werewolf.utils.AccountManager.getInstance().getUser().level < gameItem.level) {
            ToastQueue.show(!TextUtils.isEmpty(gameItem.reason) ? gameItem.reason :
                    String.format("%s级解锁", gameItem.level));
        } else if (!gameItem.isOpen()) {
            ToastQueue.show("暂未开启，敬请期待");
        } else {
            // Any successful entry here turns off automatic recovery entry for the rest of the
            // fragment's life.
            canAutoEnterRoom = false;
            // Area type decides the route, checked in this order: ranking dialog, private-room
            // dialog, group entry screen, and otherwise a direct room launch with room id 0 and
            // player count 0.
            if (GameUtils.isRankingArea(gameItem.code)) {
                new RankDialog(this, gameItem).show();
            } else if (GameUtils.isPrivateArea(gameItem.code)) {
                new PrivateRoomDialog(this, gameItem).show();
            } else if (GameUtils.isGroupArea(gameItem.code)) {
                RoomEntryActivity.launch(getContext(), gameItem.code);
            } else {
                enterRoom(gameItem.code, gameItem.name, 0, 0);
            }
        }
    }

    public void enterRoom(String area, String areaDesc, int roomId, int playerCount) {
        // Home music is stopped after the room is launched, so it does not keep playing under the
        // room screen.
        RoomActivity.launch(getActivity(), area, areaDesc, roomId, playerCount);
        //进入房间 关闭首页背景音乐
        stopPlayBgMusic();
    }

    private void showWatchGame() {
        // Logged-out users are sent to SplashActivity instead of the watch dialog.
        if (!qsbk.app.werewolf.utils.AccountManager.getInstance().isLogin()) {
            SplashActivity.launch(getActivity());
        } else {
            WatchGameDialog watchDialog = new WatchGameDialog(HomeFragment.this);
            if (watchDialog.getWindow() != null) {
                // Keeps the soft keyboard hidden when the dialog opens and stops the window from
                // resizing for it.
                watchDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            }
            watchDialog.show();
        }
    }

    private void requestGameItemFromServer() {
        HttpClient.getInstance().get(UrlConfig.HOME_GAME_ITEM, new qsbk.app.werewolf.utils.WerewolfHttpCallback() {
            @Override
            public void onSuccess(qsbk.app.core.a.b.BaseResponse result) {
                ConfigResponse response = result.getResponse(new TypeToken<ConfigResponse>() {
                });
                if (response != null) {

                    List<HomeGameItem> gameItems = response.feed_list;
                    // Only a non-empty list replaces the current items and clears the refresh
                    // flag; an empty or missing list leaves the old items and keeps config reloads
                    // going. The list is also cached under game_area_config with a lifetime
                    // argument of 600000.
                    if (gameItems != null && gameItems.size() > 0) {
                        AppController.getInstance().getACache().put("game_area_config",
                                AppUtils.toJson(gameItems), 600000);
                        mGameItems.clear();
                        mGameItems.addAll(gameItems);
                        mGameItemAdapter.notifyDataSetChanged();
                        mRefreshDataRequried = false;
                    }

                    // Each share config is cached only when present, so a missing one leaves the
                    // earlier cached value in place.
                    Share share = response.share;
                    if (share != null)
                        AppController.getInstance().getACache().put("game_share_config", AppUtils.toJson(share));

                    Share personalRoomShare = response.personal_room;
                    if (personalRoomShare != null)
                        AppController.getInstance().getACache().put("game_private_room_share_config", AppUtils.toJson(personalRoomShare));

                    Share rankShare = response.rank_share;
                    if (rankShare != null)
                        AppController.getInstance().getACache().put("ranking_share_config", AppUtils.toJson(rankShare));

                    // Unlike the share configs, this flag is written on every parsed response,
                    // even when the area list was empty.
                    PreferenceUtils.instance().putInt("game_wolf_suicide_visible", response.explode);
                }
            }

            @Override
            public void onFailed(int statusCode, String message) {
                // Retries straight away with no delay, and each retry is the same request with the
                // same callback.
                if (mRetryCount.incrementAndGet() <= 3)
                    requestGameItemFromServer();

            }
        }, "home", true);
    }

    @Override
    public void onDestroy() {
        stopPlayBgMusic();
        LocalBroadcastManager.getInstance(AppUtils.getInstance().getAppContext()).unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A restored network only triggers a load when the host is a resumed BaseActivity, so
            // nothing is fetched while the screen is in the background.
            if (TextUtils.equals(intent.getAction(), "network_change")
                    && NetworkUtils.getInstance().isNetworkAvailable()) {
                Activity activity = getActivity();
                if (activity == null || activity.isFinishing() || !(activity instanceof BaseActivity) || !((BaseActivity) activity).isOnResume)
                    return;
                loadDataElseNetwork();
            } else if(TextUtils.equals(intent.getAction(), "bg_music_switch")) {
                if(!MusicSettings.getSwitchBgMusic()) {
                    stopPlayBgMusic();
                } else {
                    startPlayBgMusic();
                }
            } else if(TextUtils.equals(intent.getAction(), "bg_music_stop")) {
                stopPlayBgMusic();
            } else if(TextUtils.equals(intent.getAction(), "after_answer_question")) {
                // When extras are missing, the pass mark defaults to 60 and the user's score to 0,
                // which counts as a fail.
                int standardScore = intent.getIntExtra("score", 60);
                int score = intent.getIntExtra("my_score", 0);

                // For example, a score of 75 against 60 passes. The item at index 1 is treated as
                // the standard area: its level and the level of its first sub-item are set to 0,
                // which removes the lock enterRoom checks. This needs at least two items, but the
                // highlight runs either way.
                if(score >= standardScore) { //正常进入标准战区
                    if(mGameItems != null && mGameItems.size() > 1) {
                        HomeGameItem standardAreaItem = mGameItems.get(1);
                        standardAreaItem.level = 0;
                        if(standardAreaItem.subItems != null && standardAreaItem.subItems.size() > 0) {
                            HomeGameItem firstRoom = standardAreaItem.subItems.get(0);
                            firstRoom.level = 0;
                        }
                        mGameItemAdapter.notifyDataSetChanged();
                        ToastQueue.show("恭喜您通过了测试，您可以进入标准战区啦！");
                        LocalBroadcastManager.getInstance(AppUtils.getInstance().getAppContext()).sendBroadcast(new Intent("refresh_user_data"));
                    }
                    highLightStandardArea();
                } else {
                    // A score of 0, as when the extra is missing, skips the failure toast but
                    // still highlights the happy area.
                    if(score > 0) {
                        ToastQueue.show("很不幸您没能通过测试，请在欢乐水区畅玩吧！");
                    }
                    highLightHappyArea();
                }
            }
        }
    };

    private void highLightHappyArea() {
        highLightArea("HG");
    }

    private void highLightStandardArea() {
        highLightArea("SG");
    }

    /**
     * HG maps to the first visible row and any other code to the second. Child indexes count
     * attached views, so they match list items 0 and 1 only when the list is scrolled to the top.
     */
    private void highLightArea(String code) {
        //获取当前游戏列表的偏移量，欢乐水区或标准战区
        Rect rect = new Rect();
        if(GameUtils.isHappyGroupArea(code)) {
            if(mGameItemsRv.getChildCount() > 0) {
                mGameItemsRv.getChildAt(0).getGlobalVisibleRect(rect);
            }
        } else {
            if(mGameItemsRv.getChildCount() > 1) {
                mGameItemsRv.getChildAt(1).getGlobalVisibleRect(rect);
            }
        }

        // The rect stays empty when the needed row is not attached, and then rect.top is 0, so no
        // mask is launched.
        if(rect.top > 0) {
            QuestionGuideMaskActivity.launch(getContext(), rect, code);
        }
    }
}
