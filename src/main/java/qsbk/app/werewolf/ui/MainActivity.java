package qsbk.app.werewolf.ui;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.reflect.TypeToken;
import com.qiushibaike.a.a.a;
import com.qiushibaike.a.a.c;
import com.qiushibaike.a.a.d;
import com.qiushibaike.a.a.e;
import com.qiushibaike.a.a.h;
import com.qiushibaike.a.a.i;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.ext.message.TIMConversationExt;
import com.tencent.imsdk.ext.message.TIMManagerExt;
import com.youme.voiceengine.VoiceEngineService;
import com.youme.voiceengine.api;
import com.youme.voiceengine.mgr.YouMeManager;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

import qsbk.app.core.a.HttpCallback;
import qsbk.app.core.a.HttpClient;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.utils.PreferenceUtils;
import qsbk.app.core.widget.FragmentTabHost;
import qsbk.app.werewolf.AppController;
import qsbk.app.werewolf.R;
import qsbk.app.werewolf.model.GameOverMessage;
import qsbk.app.werewolf.model.InviteContent;
import qsbk.app.werewolf.model.WUser;
import qsbk.app.werewolf.ui.common.MoreTimeActivity;
import qsbk.app.werewolf.ui.common.RequestPermissionsActivity;
import qsbk.app.werewolf.ui.fragment.HomeFragment;
import qsbk.app.werewolf.ui.fragment.HomeFriendFragment;
import qsbk.app.werewolf.ui.fragment.HomeInfoFragment;
import qsbk.app.werewolf.utils.AccountManager;
import qsbk.app.werewolf.utils.MatchWebSocket;
import qsbk.app.werewolf.utils.PrePingManager;
import qsbk.app.werewolf.utils.ToastQueue;
import qsbk.app.werewolf.utils.WerewolfUtils;
import qsbk.app.werewolf.utils.UrlConfig;
import qsbk.app.werewolf.utils.WerewolfHttpCallback;
import qsbk.app.werewolf.widget.HomeHeaderView;
import qsbk.app.werewolf.widget.InviteView;

public class MainActivity extends RequestPermissionsActivity implements TabHost.OnTabChangeListener {
    private final String TAG = MainActivity.class.getSimpleName();

    public static final int REQUEST_CODE_LOGIN = 1001;
    public static final int REQUEST_CODE_ROOM = 1002 ;

    public static final String TAB_TARGET_SELECT = "tab_target_select";
    public static final String TAB_TARGET_VALUE = "tab_target_value";
    public static final String INVITE_DATA = "invite_data";
    public static final String TAB_INFO = "info";
    public static final String TAB_GAME = "game";
    public static final String TAB_AREA = "area";
    public static final String TAB_FRIEND = "friend";

    private static final int TAB_INFO_POS = 0;
    private static final int TAB_GAME_POS = 1;
    private static final int TAB_FRIEND_POS = 2;

    /**
     * 10 * 60 * 1000 = 600,000 ms.
     */
    private static final long CHECK_UPDATE_INTERVAL = 10 * 60 * 1000;

    private FragmentTabHost mTabHost;
    private boolean mImRetryReconnect;
    private HomeHeaderView mHeaderView;
    private InviteView mInviteView;
    /**
     * Receive broadcast.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (TextUtils.equals(action, "game_over")) {
                    // game finish
                    if (AccountManager.getInstance().isLogin()) {
                        if(AccountManager.getInstance().getUser() instanceof WUser){
                            WUser wuser = (WUser) AccountManager.getInstance().getUser();
                            GameOverMessage gameOverMessage = new GameOverMessage();
                            // Defaults to 2 when the extra is absent. The local counters change
                            // only if one of the two group checks matches, and the server refresh
                            // below then replaces the whole user.
                            gameOverMessage.win = intent.getIntExtra("data", 2);
                            if(gameOverMessage.isGoodGroupWin()) {
                                wuser.h_win++;
                            } else if(gameOverMessage.isWolfGroupWin()){
                                wuser.w_win++;
                            }
                        }
                        refreshFromServer(AccountManager.getInstance().getUserId());
                    }
                } else if (TextUtils.equals(action, "user_follow")) {
                    LogUtils.d("push", "receive a message unread broadcast");
                    int count = intent.getIntExtra("unread", 0);
                    updateUnreadCount(count, TAB_FRIEND);
                } else if(TextUtils.equals(action, "user_invite") || TextUtils.equals(action, "group_invite")){
                    InviteContent content = (InviteContent) intent.getSerializableExtra(INVITE_DATA);
                    // While resumed, the invite banner shows at once. Otherwise, unless in a game,
                    // the invite is cached as JSON and posted as notification 12006. onResume
                    // shows the cached invite, then removes it and cancels 12006, so both uses of
                    // the id must stay equal.
                    if(isOnResume) {
                        showInviteView(content);
                    }else{
                        if(!AccountManager.getInstance().isInGame()) {
                            Intent inviteIntent = new Intent(qsbk.app.core.utils.AppUtils.getInstance().getAppContext(), MainActivity.class);
                            // NEW_TASK is needed because this starts from the application context.
                            // REORDER_TO_FRONT reuses a running instance, which then gets the
                            // intent in onNewIntent.
                            inviteIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            inviteIntent.putExtra(TAB_TARGET_SELECT, TAB_GAME);
                            inviteIntent.putExtra(INVITE_DATA, content);
                            AppController.getInstance().getACache().put(INVITE_DATA, qsbk.app.core.utils.AppUtils.toJson(content));
                            // Group invites also broadcast "group_invite_resend".
                            if(content.isGroupInvite){
                                LocalBroadcastManager.getInstance(qsbk.app.core.utils.AppUtils.getInstance().getAppContext()).sendBroadcast(new Intent("group_invite_resend"));
                            }
                            qsbk.app.werewolf.utils.NotificationUtils.notification(qsbk.app.core.utils.AppUtils.getInstance().getAppContext(), inviteIntent, "", content.getMessage(), 12006);
                        }
                    }
                }else if(TextUtils.equals(action, "qsbk.app.FORCE_LOGOUT")){
                    // Clears the local login before handing over to the login screen.
                    AccountManager.getInstance().logout();
                    qsbk.app.core.utils.AppUtils.getInstance().getUserInfoProvider().toLogin(MainActivity.this, 0);
                }else if(TextUtils.equals(action, "refresh_user_data")){
                    if(mHeaderView != null){
                        mHeaderView.refreshUserDataFromServer();
                    }
                }
            }
        }
    };

    @Override
    protected boolean isSavingDialogBlackStyle() {
        return false;
    }

    @Override
    protected boolean isNeedSystemBarTintEnable() {
        return true;
    }

    public static void launch(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // NEW_TASK lets this start from a non-activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        intent.putExtra("tab", "game");
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Failures are printed and swallowed so activity creation continues without it.
        try{
            // Initialize YouME SDK first.
            YouMeManager.Init(this);
        }catch(Exception e){
            e.printStackTrace();
        }

        // Receives only in-process broadcasts sent through LocalBroadcastManager.
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction("game_over");
        filter.addAction("user_follow");
        filter.addAction("user_invite");
        filter.addAction("group_invite");
        filter.addAction("refresh_user_data");
        filter.addAction("qsbk.app.FORCE_LOGOUT");
        LocalBroadcastManager.getInstance(qsbk.app.core.utils.AppUtils.getInstance().getAppContext()).registerReceiver(mBroadcastReceiver, filter);
        h.instance().onCreate(getApplicationContext());

        // Each launch picks one of the two fetchers by the parity of the current millisecond, so
        // about half of launches use each. str_use_ali tags every stats event so the two can be
        // compared.
        boolean use_ali = System.currentTimeMillis() % 2 == 0;
        final String str_use_ali = use_ali ? "ali" : "qc";
        d fetcher = use_ali ? new a() : new i();

        fetcher.setResultListener(new e() {
            @Override
            public void onSuccess(c record) {
                com.qiushibaike.statsdk.i.onEvent(qsbk.app.core.utils.AppUtils.getInstance().getAppContext(), "httpdns", "success", record.domain, record.ip, str_use_ali);
            }

            @Override
            public void onFailure(String domain, Exception e) {
                com.qiushibaike.statsdk.i.onEvent(qsbk.app.core.utils.AppUtils.getInstance().getAppContext(), "httpdns", "failed", domain, e+"", str_use_ali);
            }
        });
        h.instance().setFetcher(fetcher);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected boolean isNeedHideStatusBar() {
        return true;
    }

    @Override
    protected boolean isNeedHideNavigationBar() {
        getWindow().getDecorView().setBackgroundColor(WerewolfUtils.getColor(R.color.transparent));
        return super.isNeedHideNavigationBar();
    }

    @Override
    protected boolean isRequiredRequestPermissions() {
        return true;
    }

    @Override
    protected void initView() {
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        mTabHost.setOnTabChangedListener(this);
        mHeaderView = (HomeHeaderView)findViewById(R.id.home_header);
        mInviteView = (InviteView)findViewById(R.id.invite_view);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        fromIntent(intent,true);
    }

    private void fromIntent(Intent intent, boolean isNew){
        // Does nothing until initView has set mTabHost. A missing tab extra selects the game tab.
        if(null != mTabHost) {
            final String tabStr = intent.getStringExtra(TAB_TARGET_SELECT);
            final String  tabValue = intent.getStringExtra(TAB_TARGET_VALUE);
            String tab = TextUtils.isEmpty(tabStr) ? TAB_GAME : tabStr;
            if(TextUtils.equals(tab, TAB_INFO)){
                if(mTabHost.getCurrentTab() != TAB_INFO_POS){
                    mTabHost.setCurrentTab(TAB_INFO_POS);
                }
            } else if(TextUtils.equals(tab, TAB_GAME)){
                if(mTabHost.getCurrentTab() != TAB_GAME_POS){
                    mTabHost.setCurrentTab(TAB_GAME_POS);
                }
            } else if(TextUtils.equals(tab, TAB_FRIEND)){
                if(mTabHost.getCurrentTab() != TAB_FRIEND_POS){
                    mTabHost.setCurrentTab(TAB_FRIEND_POS);
                }else{
                    Intent toFollowed = new Intent("to_followed_list");
                    LocalBroadcastManager.getInstance(qsbk.app.core.utils.AppUtils.getInstance().getAppContext()).sendBroadcast(toFollowed);
                }
            } else if(TextUtils.equals(tab, TAB_AREA)){
                // HomeFragment can be null if the tab's fragment has not been added yet, and then
                // the room value is dropped.
                mTabHost.setCurrentTab(TAB_GAME_POS);
                HomeFragment homeFragment = getHomeFragment();
                if(null != homeFragment){
                    homeFragment.enterRoom(tabValue);
                }
            }
            InviteContent content = (InviteContent) intent.getSerializableExtra(INVITE_DATA);
            if(null != content){
                showInviteView(content);
            }
        }
    }

    @Override
    protected void initData() {
        mHeaderView.refreshUserDataFromServer();
        mTabHost.getTabWidget().setDividerDrawable(null);
        mTabHost.setVisibility(View.VISIBLE);
        mTabHost.setBackgroundColor(getResources().getColor(R.color.color_23232e));
        initTab();

        // Push binding waits 3 s. The voice engine service starts after 100 ms.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                qsbk.app.werewolf.push.PushBindUtils.toBindPushIfNot();
            }
        }, 3000);

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startService(new Intent(getActivity(), VoiceEngineService.class));
                api.init(
                        "YOUR_YOUME_APP_KEY",
                        "YOUR_YOUME_APP_SECRET"
                );
            }
        }, 100);

        // Runs after initTab so the tab positions exist.
        fromIntent(getIntent(), false);

        postDelayed(new Runnable() {
            @Override
            public void run() {
                HttpClient.getInstance().get(UrlConfig.AWARD_MORE_TIME, new HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        int addOtc = response.optInt("add_otc");
                        int maxOtc = response.optInt("max_otc");
                        // optInt yields 0 for missing fields, so nothing launches unless addOtc is
                        // between 1 and maxOtc.
                        if(addOtc > 0 && addOtc <= maxOtc) MoreTimeActivity.launch(MainActivity.this, addOtc, maxOtc);
                    }
                }, "award_more_time", true);
            }
        }, 2000);

        postDelayed(new Runnable() {

            @Override
            public void run() {
                long maxMem = Runtime.getRuntime().maxMemory() / 1024 / 1024;
                long freeMem = Runtime.getRuntime().freeMemory() / 1024 / 1024;
                long totalMem = Runtime.getRuntime().totalMemory() / 1024 / 1024;
                LogUtils.d(TAG, "ontime memory max: " + maxMem + ", free: " + freeMem + ", total: " + totalMem);
                // val is a quarter of the max heap in MB, capped at 64. For example, max 512 gives
                // 128, capped to 64; max 192 gives 48.
                long max = maxMem / 4;

                long val = max > 64 ? 64 : max;

                int operTimes = mShrinkMemory.incrementAndGet();
                // While resumed, Fresco memory caches are cleared and GC is requested every tick.
                // In the background, GC is skipped only after at least 5 ticks since the last
                // onResume reset the counter, and only when free > val/8 or total < val, with
                // total at most half of max. With max 512 and val 64, free 10 MB and total 200 MB
                // skip the GC.
                if (isOnResume) {
                    Fresco.getImagePipeline().clearMemoryCaches();
                    Runtime.getRuntime().gc();
                } else if (operTimes >= 5 && (freeMem > val / 8 || totalMem < val) && totalMem <= maxMem / 2) {
                    // ignored
                } else {
                    Runtime.getRuntime().gc();
                }

                if (!isOnResume) {
                    HomeFragment homeFragment = getHomeFragment();
                    if (null != homeFragment) {
                        homeFragment.stopPlayBgMusic();
                    }
                }

                // Reschedules itself every 5 s for the life of the activity and stops once
                // finishing.
                if (!isFinishing())
                    postDelayed(this, 5 * 1000);
            }
        }, 5 * 1000);
    }

    private void initTab() {
        addTab(TAB_INFO, WerewolfUtils.getString(R.string.tab_info), HomeInfoFragment.class, R.drawable.ic_tab_info_selector);
        addTab(TAB_GAME, WerewolfUtils.getString(R.string.tab_home), HomeFragment.class, R.drawable.ic_tab_home_selector);
        addTab(TAB_FRIEND, WerewolfUtils.getString(R.string.tab_friend), HomeFriendFragment.class, R.drawable.ic_tab_friend_selector);
    }

    private void initTimManger(){
        if(AccountManager.getInstance().isLogin()){
            String loginUser = TIMManager.getInstance().getLoginUser();
            // Logs in only when the IM SDK has no logged-in user, so repeated onResume calls do
            // not log in again.
            if(TextUtils.isEmpty(loginUser)){
                TIMManagerExt.getInstance().initStorage(String.valueOf(AccountManager.getInstance().getUserId()), new TIMCallBack() {
                    @Override
                    public void onError(int code, String desc) {
                        LogUtils.e("timsdk", "initStorage failed, code: " + code+"|descr: "+desc);
                    }

                    @Override
                    public void onSuccess() {
                        LogUtils.i("timsdk", "initStorage succ");
                    }
                });

                TIMManager.getInstance().login(String.valueOf(AccountManager.getInstance().getUserId()), AccountManager.getInstance().getUserSig(), new TIMCallBack() {
                    @Override
                    public void onError(int code, String desc) {
                        LogUtils.d("timsdk", "login failed. code: " + code + " errmsg: " + desc);
                        // Only one recovery attempt per resume, because onResume clears
                        // mImRetryReconnect. With LOGGABLE and code 70005, a new sig is fetched
                        // after 60 s and login is retried through initTimManger. Other codes from
                        // 70001 to 79999 only store a new sig, so login waits for the next
                        // onResume.
                        if(!mImRetryReconnect) {
                            mImRetryReconnect = true;
                            if (LogUtils.LOGGABLE && code == 70005) {
                                postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        HttpClient.getInstance().get(UrlConfig.USER_SIG, new WerewolfHttpCallback() {
                                            @Override
                                            public void onSuccess(JSONObject response) {
                                                String usersig = response.optString("usersig");
                                                if(!TextUtils.isEmpty(usersig)){
                                                    AccountManager.getInstance().setUserSig(usersig);
                                                    initTimManger();
                                                }
                                            }
                                        }, "userSig",true);
                                    }
                                }, 60000);
                            } else if (LogUtils.LOGGABLE && code == 70009) {
                                ToastQueue.show("您切换了环境, 需杀死且重新打开应用消息才生效");
                            } else if (code > 70000 && code < 80000) {
                                LogUtils.i("timsdk", "login check sig failed");
                                HttpClient.getInstance().get(UrlConfig.USER_SIG, new WerewolfHttpCallback() {
                                    @Override
                                    public void onSuccess(JSONObject response) {
                                        String usersig = response.optString("usersig");
                                        if(!TextUtils.isEmpty(usersig)){
                                            AccountManager.getInstance().setUserSig(usersig);
                                        }
                                    }
                                }, "userSig",true);
                            }
                        }
                    }

                    @Override
                    public void onSuccess() {
                        LogUtils.d("timsdk", "login succ");
                        LogUtils.d("timsdk", "conversation list: " + TIMManagerExt.getInstance().getConversationList().size());
                    }
                });
            }

        }
    }

    @Override
    public void onTabChanged(String tabId) {
        if(TextUtils.equals(tabId, TAB_FRIEND)){
            // The stored followUnread count is handed to the friend fragment before the badge is
            // cleared.
            int count = PreferenceUtils.instance().getInt("followUnread", 0);
            if(count > 0){
                Fragment curFragment = getSupportFragmentManager().findFragmentByTag(TAB_FRIEND);
                if(curFragment instanceof HomeFriendFragment){
                    ((HomeFriendFragment)curFragment).toFollowedTab(PreferenceUtils.instance().getInt("followUnread", 0));
                }
            }
            updateUnreadCount(0, TAB_FRIEND);
        }else if(TextUtils.equals(tabId, TAB_INFO)){
            updateUnreadCount(0, TAB_INFO);
        }
    }

    public void launchLogin(){
        finish();
        SplashActivity.launch(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mHeaderView.refreshUserDataExceptAvatar();
        mImRetryReconnect = false;
        checkUpdate();
        initTimManger();

        // update conversation tips.
        try{
            TIMConversation info = TIMManager.getInstance().getConversation(TIMConversationType.C2C, "werewolf_admin");
            TIMConversationExt ext = new TIMConversationExt(info);
            long num = ext.getUnreadMessageNum();
            // The info tab badge shows the unread count of the C2C conversation "werewolf_admin".
            // SDK exceptions are only printed.
            updateUnreadCount((int)num, TAB_INFO);
        }catch(Exception e){
            e.printStackTrace();
        }

        String content = AppController.getInstance().getACache().getAsString(INVITE_DATA);
        if(!TextUtils.isEmpty(content)){
            InviteContent inviteContent = qsbk.app.core.utils.AppUtils.fromJson(content, new TypeToken<InviteContent>(){});
            if(null != inviteContent){
                showInviteView(inviteContent);
            }
            // Removed after one read, so a cached invite shows once.
            AppController.getInstance().getACache().remove(INVITE_DATA);
            qsbk.app.werewolf.utils.NotificationUtils.cancel(this, 12006);
        }
        // A logged-out resume finishes this activity and opens the splash screen.
        if(AccountManager.getInstance().isLogin()) {
            PrePingManager.getInstance().ping(null);
        }else{
            launchLogin();
        }
        // Restarts the background tick count used by the memory loop.
        mShrinkMemory.set(0);
    }

    private void checkUpdate() {
        // mLastCheckUpdateTime starts at -1, so the first resume always checks. Later checks
        // wait at least 600,000 ms (10 min).
        if(System.currentTimeMillis() - mLastCheckUpdateTime >= CHECK_UPDATE_INTERVAL) {
            mLastCheckUpdateTime = System.currentTimeMillis();
            WerewolfUtils.checkSelfUpdate(getActivity());
        }
    }

    private void addTab(String tag, String des, Class fragmentClass, int resId){
        Bundle args = new Bundle();
        // The title is stored in the fragment arguments under the tab tag as its key.
        args.putString(tag, des);
        //add each tab.
        mTabHost.addTab(setIndicator(mTabHost.newTabSpec(tag), tag, des, resId), fragmentClass, args);
    }

    public TabHost.TabSpec setIndicator(TabHost.TabSpec tab, String tag, String title, int resId) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_tab, null);
        ImageView imageView = (ImageView)view.findViewById(R.id.iv_tab);
        if(null != imageView){
            imageView.setImageResource(resId);
        }
        // The first tab hides its "left" view and the last tab its "right" view.
        if(TextUtils.equals(tag, TAB_INFO)){
            view.findViewById(R.id.left).setVisibility(View.GONE);
        }else if(TextUtils.equals(tag, TAB_FRIEND)){
            view.findViewById(R.id.right).setVisibility(View.GONE);
        }
        TextView tipsView = (TextView) view.findViewById(R.id.tv_tips);
        if(null != tipsView){
            tipsView.setTypeface(qsbk.app.werewolf.utils.FontUtils.getMFTongXinFont());
        }
        view.setTag(tag);
        return tab.setIndicator(view);
    }

    private long firstClickTime = 0;
    private AtomicInteger mShrinkMemory = new AtomicInteger();
    private long mLastCheckUpdateTime = -1;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        HomeFragment homeFragment = getHomeFragment();
        if(null != homeFragment){
            homeFragment.onWindowFocusChanged(hasFocus);
        }
    }

    private HomeFragment getHomeFragment(){
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAB_GAME);
        if(null != fragment && fragment instanceof HomeFragment){
            return (HomeFragment)fragment;
        }
        return null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(mTabHost.getCurrentTab() == TAB_INFO_POS){
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAB_INFO);
            if(null != fragment && fragment instanceof HomeInfoFragment){
               // The info fragment sees the key first, and super runs only if the fragment does
               // not consume it.
               return ((HomeInfoFragment)fragment).onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        long now = System.currentTimeMillis();
        // A second back press within 2000 ms exits. The first press only shows the toast and
        // records the time.
        if(now - firstClickTime > 2000){
            ToastQueue.show("再按一次退出程序...");
            firstClickTime = now;
            return;
        }
        finishOrExit();
    }

    public void finishOrExit() {
        Fresco.getImagePipeline().clearMemoryCaches();
        com.qiushibaike.statsdk.i.forceReport(this);
        // Exits after 500 ms. If the restart flag is set, the process is killed. On API 16+
        // finishAffinity closes every activity in the task; older versions finish only this one.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(qsbk.app.core.utils.AppUtils.getInstance().isRestart()) {
                    System.exit(0);
                    return;
                }
                Runtime.getRuntime().gc();
                if(Build.VERSION.SDK_INT >= 16) {
                    finishAffinity();
                }else {
                    finish();
                }
            }
        }, 500);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child returning forceQuit closes this activity too.
        if(resultCode == RESULT_OK && data != null && data.getBooleanExtra("forceQuit", false)){
            finish();
        }
    }

    private void showInviteView(InviteContent content){
        if(content != null){
            mInviteView.setData(content);
            mInviteView.setVisibility(View.VISIBLE);
            // Slides the banner from -92dp to 0 over 500 ms. A repeat index of -1 plays the
            // vibration pattern once.
            ObjectAnimator animator = ObjectAnimator.ofFloat(mInviteView, "translationY", WerewolfUtils.dp2Int(-92), 0);
            animator.setDuration(500);
            animator.setInterpolator(new AccelerateInterpolator());
            animator.start();
            ((Vibrator)getActivity().getApplicationContext().getSystemService(VIBRATOR_SERVICE)).vibrate(qsbk.app.werewolf.utils.GameUtils.VIBRATE_PATTERN,-1);
        }
    }

    /**
     * Replaces the stored user with the server copy and redraws the header.
     */
    private void refreshFromServer(final long uid){
        HttpClient.getInstance().get(String.format(UrlConfig.GET_USER_INFO, uid), new WerewolfHttpCallback(){
            @Override
            public void onSuccess(qsbk.app.core.a.b.BaseResponse response) {
                WUser user = response.getResponse("user",new TypeToken<WUser>(){});
                AccountManager.getInstance().setUser(user);
                mHeaderView.refreshUserData(user);
            }
        });
    }

    private void updateUnreadCount(int count, String tab){
        int pos = getTab(tab);
        View targetTab = mTabHost.getTabWidget().getChildAt(pos);
        if(targetTab != null){
            TextView tipsView = (TextView)targetTab.findViewById(R.id.tv_tips);
            if(AccountManager.getInstance().isLogin()) {
                // Counts above 99 show as "99+". When logged out, the tab badge is hidden and the
                // launcher badge is set to 0.
                if (count > 0) {
                    if (count > 99) {
                        tipsView.setText("99+");
                    } else {
                        tipsView.setText(String.valueOf(count));
                    }
                    tipsView.setVisibility(View.VISIBLE);
                } else {
                    tipsView.setVisibility(View.GONE);
                }
            }else{
                tipsView.setVisibility(View.GONE);
                count = 0;
            }
            // Launcher badge failures are logged and ignored.
            try{
                me.leolin.shortcutbadger.ShortcutBadger.applyCount(getApplicationContext(), count);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        // Every transition requested from this activity is replaced by no animation.
        super.overridePendingTransition(0, 0);
    }

    private int getTab(String tab){
        // Unknown names map to position 1, the game tab. These positions must follow the addTab
        // order in initTab and the TAB_*_POS constants.
        int pos = TAB_GAME_POS;
        if(TAB_INFO.equals(tab)){
            pos = TAB_INFO_POS;
        }else if(TAB_GAME.equals(tab)){
            pos = TAB_GAME_POS;
        }else if(TAB_FRIEND.equals(tab)){
            pos = TAB_FRIEND_POS;
        }
        return pos;
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy. The reference is then dropped so no later broadcast
        // reaches this instance.
        LocalBroadcastManager.getInstance(qsbk.app.core.utils.AppUtils.getInstance().getAppContext()).unregisterReceiver(mBroadcastReceiver);
        mBroadcastReceiver = null;
        MatchWebSocket.getInstance().detach();
        super.onDestroy();
        // Pairs with the h.instance().onCreate call in onCreate.
        h.instance().onDestroy(getApplicationContext());
    }

}
