/*
 * Runs startup: the login screen stays hidden while a progress bar animates and two background
 * tasks run, a home-configuration request and a check for an unfinished game to recover. Each task
 * sets its inherited flag, mConfigLoaded or mInRoomCheckFinished, and then calls
 * onPostConfigLoaded. A logged-in user goes to the main screen only once both flags are set and
 * the progress animation has run for at least DELAY_TO_MAIN ms; this is checked both on each
 * animation frame and in onPostConfigLoaded, so whichever happens last triggers it. A logged-out
 * user is shown the login layout instead. Network or repeated request failures show a dialog whose
 * button restarts the whole sequence.
 */
package qsbk.app.werewolf.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.reflect.TypeToken;
import com.qiushibaike.statsdk.i;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

import qsbk.app.core.a.HttpClient;
import qsbk.app.core.model.Share;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.utils.NetworkUtils;
import qsbk.app.core.utils.PlayerManager;
import qsbk.app.core.utils.PreferenceUtils;
import qsbk.app.werewolf.AppController;
import qsbk.app.werewolf.b.ConnectionErrorDialog;
import qsbk.app.werewolf.model.ConfigResponse;
import qsbk.app.werewolf.model.HomeGameItem;
import qsbk.app.werewolf.service.FlowViewService;
import qsbk.app.werewolf.ui.login.LoginActivity;
import qsbk.app.werewolf.utils.GameRecoveryUtils;
import qsbk.app.werewolf.utils.PrePingManager;
import qsbk.app.werewolf.utils.ToastQueue;
import qsbk.app.werewolf.utils.UrlConfig;
import qsbk.app.werewolf.utils.WerewolfHttpCallback;

/**
 * 启动闪屏、登录页面
 */
public class SplashActivity extends LoginActivity implements View.OnClickListener {
    private final long DELAY_TO_MAIN = 2000;//2s，保证启动页至少有这个长度的展示时间
    /**
     * Time of the last back or home press that showed the exit hint; it starts at 0, so the first
     * press always shows the hint.
     */
    private long firstClickTime;
    /**
     * Elapsed play time of the progress animator, updated every frame and also read by
     * onPostConfigLoaded to enforce the minimum display time.
     */
    private long mProgressPlayTime;

    @Override
    protected void initView() {
        super.initView();
        // The login form stays hidden until loading finishes for a logged-out user or the config
        // request reports a logout.
        mLoginNormalLayout.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        super.initData();

        // Each cleanup runs once per install, because the preference defaults to true and is then
        // stored as false.
        if (PreferenceUtils.instance().getBoolean("clear_home_covers_disk_caches", true)) {
            Fresco.getImagePipeline().clearCaches();
            PreferenceUtils.instance().putBoolean("clear_home_covers_disk_caches", false);
        }
        //清除老版本的配置数据
        if (PreferenceUtils.instance().getBoolean("clear_old_config", true)) {
            AppController.getInstance().getACache().remove("game_area_config");
            PreferenceUtils.instance().putBoolean("clear_old_config", false);
        }
        // Must come after super.initData so that the inherited views and state used by the loading
        // path are already set up.
        loadResource();
    }

    private void loadResource() {
        // Without a network the requests are not attempted at all; the warning dialog's retry
        // re-checks the network.
        if (NetworkUtils.getInstance().isNetworkAvailable()) {
            preloadGameConfig();
        } else {
            showWarnDialog();
        }
    }

    private void showWarnDialog() {
        llProgress.setVisibility(View.GONE);
        // Dialogs cannot be shown for a finishing activity, so in that case only the progress bar
        // is hidden.
        if (getActivity() != null && !getActivity().isFinishing()) {
            ToastQueue.show("资源加载失败!");
            new ConnectionErrorDialog(getActivity(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadResource();
                }
            }).show();
        }
    }

    protected void startLoadingProgress() {
        llProgress.setVisibility(View.VISIBLE);
        mLoadingProgress.setProgress(0, 100);
        // The bar jumps to 50 and eases towards 98 over 10 s, but never reaches 100 by itself.
        // With the decelerate curve 1-(1-t)^2, at 2000 ms t is 0.2 and the fraction is 0.36, so
        // the earliest switch to the main screen shows 50 + 0.36*48, which is 67.
        ValueAnimator progressAnimator = ValueAnimator.ofInt(50, 98);
        progressAnimator.setInterpolator(new DecelerateInterpolator());
        progressAnimator.setDuration(10000);
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                mProgressPlayTime = animation.getCurrentPlayTime();
                LogUtils.d("loading progress " + value + ", time " + mProgressPlayTime);
                // Both flags and the 2 s minimum must hold; if the data arrives first, this
                // per-frame check is what moves on once the time is reached.
                if (mConfigLoaded && mInRoomCheckFinished && mProgressPlayTime >= DELAY_TO_MAIN) {
                    toMain();
                    animation.cancel();
                } else {
                    // Another path, such as the login layout or the warning dialog, has hidden the
                    // bar, so the animation stops instead of running out its 10 s.
                    if (llProgress.getVisibility() != View.VISIBLE) {//不显示进度条，停止动画
                        animation.cancel();
                    }

                    // The bar only moves forward, so a restarted animation beginning again at 50
                    // never pulls back a bar that has already passed that value.
                    if (value > mLoadingProgress.getProgress()) {
                        mLoadingProgress.setProgress(value);
                        mLoadingText.setText(String.format("资源加载中... %d%%", value));
                    }
                }
                if (isFinishing()) {
                    animation.cancel();
                }
            }
        });
        // Cancelling from the update listener also reaches onAnimationEnd. The visibility check
        // keeps a hidden bar from raising the warning, while a natural end after 10 s without both
        // results shows it.
        progressAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mConfigLoaded && mInRoomCheckFinished) {
                    toMain();
                } else if (llProgress.getVisibility() == View.VISIBLE) {
                    showWarnDialog();
                }
            }
        });
        progressAnimator.start();
    }

    /**
     * Counts failed config requests other than the logout code; it is not reset anywhere in this
     * class, so the limit of 3 retries covers the whole life of the activity.
     */
    private AtomicInteger mRetryCount = new AtomicInteger();

    private void preloadGameConfig() {
        // Without a login the room check is not needed, so loaded config alone is enough to
        // continue straight away without an animation.
        if (mConfigLoaded && (mInRoomCheckFinished || !qsbk.app.werewolf.utils.AccountManager.getInstance().isLogin())) {
            onPostConfigLoaded();
        } else {
            startLoadingProgress();
        }

        // Each task runs only while its flag is unset, so a retry repeats only the work that has
        // not finished yet.
        if (!mConfigLoaded) {
            HttpClient.getInstance().get(UrlConfig.HOME_GAME_ITEM, new WerewolfHttpCallback() {
                @Override
                public void onSuccess(qsbk.app.core.a.b.BaseResponse result) {
                    // Only a non-empty game list is stored with an expiry argument; the share
                    // entries are stored without one and stay until replaced.
                    ConfigResponse response = result.getResponse(new TypeToken<ConfigResponse>() {
                    });
                    if (response != null) {
                        List<HomeGameItem> list = response.feed_list;
                        if (list != null && list.size() > 0) {
                            AppController.getInstance().getACache().put("game_area_config", qsbk.app.core.utils.AppUtils.toJson(list), 10 * 60 * 1000);
                        }

                        Share share = response.share;
                        if (share != null) {
                            AppController.getInstance().getACache().put("game_share_config", qsbk.app.core.utils.AppUtils.toJson(share));
                        }

                        Share privateShare = response.personal_room;
                        if (privateShare != null) {
                            AppController.getInstance().getACache().put("game_private_room_share_config", qsbk.app.core.utils.AppUtils.toJson(privateShare));
                        }

                        Share rank = response.rank_share;
                        if (rank != null) {
                            AppController.getInstance().getACache().put("ranking_share_config", qsbk.app.core.utils.AppUtils.toJson(rank));
                        }

                        PreferenceUtils.instance().putInt("game_wolf_suicide_visible", response.explode);
                    }
                    // The flag is set even when the parsed response is null, so a successful call
                    // with an empty body still lets startup continue.
                    mConfigLoaded = true;
                    onPostConfigLoaded();
                }

                @Override
                public void onFailed(int code, String message) {
                    // This code is treated as an invalid session: the user is logged out and shown
                    // the login form instead of being retried.
                    if (code == -103) {
                        qsbk.app.werewolf.utils.AccountManager.getInstance().logout();
                        showLoginNormalLayoutWithAnimation();
                    } else if (isOnResume) {
                        // incrementAndGet runs before the comparison, so failures 1 to 3 each
                        // trigger a retry and the fourth shows the warning. Failures while the
                        // activity is not resumed are dropped silently.
                        if (mRetryCount.incrementAndGet() <= 3) {
                            preloadGameConfig();
                        } else {
                            showWarnDialog();
                        }
                    }
                }
            }, "splash", true);
        }

        if (!mInRoomCheckFinished) {
            GameRecoveryUtils.recoveryIfNeed(new GameRecoveryUtils.RecoveryCallback() {
                @Override
                public void onRecovery(String area, int roomId, int playerCount) {
                }

                @Override
                public void onFinish() {
                    // Setting the flag before the call lets onPostConfigLoaded see both results
                    // when this check finishes last.
                    mInRoomCheckFinished = true;
                    onPostConfigLoaded();
                }

                @Override
                public void onFailed() {
                    showWarnDialog();
                }
            });
        }
    }

    /**
     * 预加载完成回调
     */
    public void onPostConfigLoaded() {
        // This runs once per finished task, so for a logged-in user the ping and the user-sig
        // request can be issued more than once.
        if (!qsbk.app.werewolf.utils.AccountManager.getInstance().isLogin()) {
            requestPermissions();
            showLoginNormalLayoutWithAnimation();
        } else {
            PrePingManager.getInstance().ping();
            // The signature is fetched only when none is stored; the result is saved but does not
            // gate the move to the main screen.
            if (TextUtils.isEmpty(qsbk.app.werewolf.utils.AccountManager.getInstance().getUserSig())) {
                HttpClient.getInstance().get(UrlConfig.USER_SIG, new WerewolfHttpCallback() {
                    @Override
                    public void onSuccess(JSONObject object) {
                        String sig = object.optString("usersig");
                        if (!TextUtils.isEmpty(sig)) {
                            qsbk.app.werewolf.utils.AccountManager.getInstance().setUserSig(sig);
                        }
                    }
                }, "userSig", true);
            }
            // Same condition as in the progress animator; if the 2 s minimum has not passed yet,
            // the animator's frame check makes the move later.
            if (mConfigLoaded && mInRoomCheckFinished && mProgressPlayTime >= DELAY_TO_MAIN) {
                toMain();
            }
        }
    }

    private void showLoginNormalLayoutWithAnimation() {
        // Hiding the bar also makes the running progress animator cancel itself on its next frame.
        llProgress.setVisibility(View.GONE);
        setCountryCodeFromServer();
        hideLoadProgress();

        // fillAfter keeps the layout fully opaque after the 1 s fade instead of letting it snap
        // back.
        Animation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setDuration(1000);
        fadeIn.setFillAfter(true);
        mLoginNormalLayout.setAnimation(fadeIn);
        mLoginNormalLayout.setVisibility(View.VISIBLE);
        fadeIn.startNow();
    }

    @Override
    protected boolean isNeedHideNavigationBar() {
        // The navigation bar is hidden only for logged-in users, who never see the login form
        // here.
        return qsbk.app.werewolf.utils.AccountManager.getInstance().isLogin();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            //停止悬浮窗服务
            stopService(new Intent(
                    this.getApplicationContext(), FlowViewService.class));
            // Permissions are requested again whenever focus returns, but only after the config
            // has loaded.
            if (mConfigLoaded) {
                requestPermissions();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and home are always consumed, so while loading with the login form hidden these
        // keys do nothing.
        boolean superRet = true;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_HOME:
                if (isShowTelephoneLayout) {
                    mHideTelephoneLayout.performClick();
                } else if (mLoginNormalLayout.getVisibility() == View.VISIBLE) {
                    //两秒内连按两次才退出程序
                    long now = System.currentTimeMillis();
                    // Example: a press at 10 000 ms with firstClickTime 0 shows the hint; a second
                    // press at 11 500 ms is within 2000 ms and exits, but one at 12 500 ms only
                    // shows the hint again.
                    if (now - firstClickTime > 2000) {
                        ToastQueue.show("再按一次退出程序...");
                        firstClickTime = now;
                    } else {
                        finishOrExit();
                    }
                }
                break;
            default:
                superRet = super.onKeyDown(keyCode, event);
                break;
        }

        return superRet;
    }

    /**
     * 退出应用
     */
    public void finishOrExit() {
        //清理内存缓存，强制上报统计
        Fresco.getImagePipeline().clearMemoryCaches();
        i.forceReport(this);
        // Shutdown is deferred by 500 ms, presumably so the forced statistics report can be sent.
        // Depending on the restart flag the process is then killed or only this activity is
        // finished.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PlayerManager.getInstance().stop();
                if (qsbk.app.core.utils.AppUtils.getInstance().isRestart()) {
                    System.exit(0);
                } else {
                    Runtime.getRuntime().gc();
                    finish();
                }
            }
        }, 500);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Defaults to request code 0 and logs the user out.
     */
    public static void launch(Context context) {
        launch(context, 0);
    }

    /**
     * Uses request code 0 and leaves the logout decision to the caller.
     */
    public static void launch(Context context, boolean logout) {
        launch(context, 0, logout);
    }

    /**
     * 跳转到启动闪屏、登录界面
     */
    public static void launch(Context context, int requestCode) {
        launch(context, requestCode, true);
    }

    public static void launch(Context context, int requestCode, boolean logout) {
        // The logout happens even when context is null and nothing is launched.
        if (logout) {
            qsbk.app.werewolf.utils.AccountManager.getInstance().logout();
        }

        if (context != null) {
            Intent intent = new Intent(context, SplashActivity.class);
            // NEW_TASK allows launching from a context that is not an activity; CLEAR_TOP removes
            // any activities above an existing instance.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            // An activity caller closes its whole task first (API 16+), so the splash or login
            // screen becomes the only screen. It is still started for a result with the given
            // request code.
            if (context instanceof Activity) {
                Activity act = (Activity) context;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    //Api Level 16
                    act.finishAffinity();
                }
                act.startActivityForResult(intent, requestCode);
            } else {
                context.startActivity(intent);
            }
        }
    }
}
