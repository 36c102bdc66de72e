/*
 * Bootstraps the app as a Tinker application delegate: on base-context attach it installs MultiDex
 * and, for every channel except "google", sets up hot patching; in onCreate it runs the heavy
 * setup only in the main process. init() records the singleton and derives a debug flag from the
 * channel. It then wires, in order, Fresco, the core AppUtils user and image providers, HTTP
 * salts, analytics, crash reporting, push and the IM SDK. The IM status listener refetches a user
 * signature when the session is forced offline or expires, stores it, and broadcasts
 * "network_change". A static getInstance and a lazily created ACache give other code shared
 * access.
 */
package qsbk.app.werewolf;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ixintui.pushsdk.PushSdkApi;
import com.qiushibaike.statsdk.i;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.BuglyStrategy;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.tinker.TinkerManager;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.imsdk.TIMConnListener;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMLogLevel;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMRefreshListener;
import com.tencent.imsdk.TIMSdkConfig;
import com.tencent.imsdk.TIMUserConfig;
import com.tencent.imsdk.TIMUserStatusListener;
import com.tencent.tinker.lib.listener.DefaultPatchListener;
import com.tencent.tinker.lib.patch.UpgradePatch;
import com.tencent.tinker.lib.reporter.DefaultLoadReporter;
import com.tencent.tinker.lib.reporter.DefaultPatchReporter;
import com.tencent.tinker.lib.service.PatchResult;
import com.tencent.tinker.loader.app.DefaultApplicationLike;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONObject;

import qsbk.app.core.a.HttpClient;
import qsbk.app.core.b.ImageProvider;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.User;
import qsbk.app.core.utils.ACache;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.DeviceUtils;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.werewolf.ui.SplashActivity;
import qsbk.app.werewolf.utils.RomUtils;
import qsbk.app.werewolf.utils.UrlConfig;
import qsbk.app.werewolf.utils.WerewolfHttpCallback;

public class AppController extends DefaultApplicationLike {
    public static final String TAG = AppController.class.getSimpleName();
    /**
     * Assigned only inside init(), so it stays null before onCreate finishes and in any process
     * where shouldInit returns false; callers of getInstance must allow for null.
     */
    private static AppController mInstance;

    /**
     * Created in init() and used only to delay the startup stat event.
     */
    private Handler mHandler;

    /**
     * Only forwards the Tinker launch parameters to DefaultApplicationLike; all setup happens
     * later in onBaseContextAttached and onCreate.
     */
    public AppController(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag, long applicationStartElapsedTime, long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime, applicationStartMillisTime, tinkerResultIntent);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onBaseContextAttached(Context base) {
        super.onBaseContextAttached(base);
        // MultiDex is installed here, at attach time, before initTinker touches any Bugly or
        // Tinker classes.
        MultiDex.install(base);
        // The comparison ignores case, so "Google" also skips hot patching, while a null channel
        // fails equalsIgnoreCase and still runs initTinker.
        if (!"google".equalsIgnoreCase(DeviceUtils.getChannel(base))) {
            initTinker();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // onCreate runs once in each process the app starts, so this gate keeps SDK setup and
        // mInstance limited to the main process.
        if (shouldInit()) {
            init();
        }
    }

    // Only initialize in the main process
    private boolean shouldInit() {
        ActivityManager am = ((ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE));
        // A null list skips the loop and returns false, which means init() is skipped entirely.
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        if (processInfos != null) {
            String mainProcessName = getApplicationContext().getPackageName();
            int myPid = android.os.Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processInfos) {
                // Both tests must pass: the pid must be ours and the name must equal the package
                // name, the default main-process name. A process with our pid but a suffixed name
                // such as "pkg:push" is rejected.
                if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                    return true;
                }
            }
        }

        return false;
    }

    private void init() {
        mInstance = this;
        // The no-argument Handler binds to the Looper of the thread running onCreate, which is the
        // main thread.
        mHandler = new Handler();

        // The same channel string is fed to AppUtils, OptionalService, Umeng, Bugly and the stat
        // SDK, so they all report one channel.
        String channel = DeviceUtils.getChannel(getApplicationContext());
        // Debug is on only when the channel is exactly "dev", and this check is case-sensitive.
        // The flag drives logging for LogUtils, Umeng, Bugly, the stat SDK and the IM log level.
        boolean debug = "dev".equals(channel);
        LogUtils.LOGGABLE = debug;

        //先初始化fresco
        Fresco.initialize(getApplicationContext(), qsbk.app.werewolf.utils.FrescoConfig.getDefaultImagePipelineConfig(getApplicationContext()));

        // AppUtils is initialised first because the two provider setters below go through
        // AppUtils.getInstance().
        AppUtils.init(getApplicationContext(),
                2,
                "wolverine",
                channel);

        // Reads and most writes go to the AccountManager singleton. setUser and setCertificate do
        // nothing, and getCertificate always returns 0.
        AppUtils.getInstance().setUserInfoProvider(new qsbk.app.core.b.UserInfoProvider() {
            @Override
            public User getUser() {
                // AccountManager.getInstance() is looked up on every call rather than cached, so
                // each read sees its current state.
                return qsbk.app.werewolf.utils.AccountManager.getInstance().getUser();
            }

            @Override
            public void setUser(User user) {
            }

            @Override
            public String getToken() {
                return qsbk.app.werewolf.utils.AccountManager.getInstance().getToken();
            }

            @Override
            public void setUserSig(String userSig) {
                qsbk.app.werewolf.utils.AccountManager.getInstance().setUserSig(userSig);
            }

            @Override
            public String getUserSig() {
                return qsbk.app.werewolf.utils.AccountManager.getInstance().getUserSig();
            }

            @Override
            public void setToken(String token) {
                qsbk.app.werewolf.utils.AccountManager.getInstance().setToken(token);
            }

            @Override
            public long getCertificate() {
                return 0;
            }

            @Override
            public void setCertificate(long certificate) {

            }

            @Override
            public long getBalance() {
                return qsbk.app.werewolf.utils.AccountManager.getInstance().getBalance();
            }

            @Override
            public void setBalance(long balance) {
                qsbk.app.werewolf.utils.AccountManager.getInstance().setBalance(balance);
            }

            @Override
            public boolean isLogin() {
                return qsbk.app.werewolf.utils.AccountManager.getInstance().isLogin();
            }

            @Override
            public void toLogin(Activity activity, int requestCode) {
                // Login requests go to SplashActivity with the caller's request code, so the
                // caller gets the result back through its own onActivityResult.
                SplashActivity.launch(activity, requestCode);
            }

            @Override
            public void onLogout(String message) {

            }

            @Override
            public void toUserPage(Activity activity, User user) {

            }

            @Override
            public void toShare(Activity activity, CommonVideo commonVideo, String title, int style) {

            }

            @Override
            public void toMain(Activity activity) {

            }
        });

        // Only loadAvatar and loadWebpImage do any work; the other image methods are empty and
        // leave the view untouched.
        AppUtils.getInstance().setImageProvider(new ImageProvider() {
            @Override
            public void loadImage(ImageView view, String imageUrl) {

            }

            @Override
            public void loadAvatar(ImageView view, String avatarUrl, boolean hasCertification) {
                Resources resources = getApplicationContext().getResources();
                ColorDrawable overlayDrawable = new ColorDrawable(resources.getColor(R.color.transparent));
                // The transparent overlay leaves the image unchanged, and the yellow placeholder
                // shows until the avatar has loaded and faded in over 300 ms.
                ColorDrawable defaultDrawable = new ColorDrawable(resources.getColor(R.color.yellow));

                GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(resources);
                builder
                        .setFadeDuration(300)
                        .setOverlay(overlayDrawable)
                        .setPlaceholderImage(defaultDrawable)
                        .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
                // Only certified users get a circular mask; other avatars stay rectangular and
                // centre-cropped.
                if (hasCertification)
                    builder.setRoundingParams(RoundingParams.asCircle());
                GenericDraweeHierarchy hierarchy = builder.build();

                // The cast requires callers to pass a SimpleDraweeView; a plain ImageView throws
                // ClassCastException here.
                SimpleDraweeView avatarView = (SimpleDraweeView) view;
                avatarView.setHierarchy(hierarchy);
                // The hierarchy is set before the URI so the placeholder and rounding apply to
                // this load.
                avatarView.setImageURI(Uri.parse(avatarUrl));
            }

            @Override
            public void loadGift(ImageView view, String url, boolean animate) {

            }

            @Override
            public void loadWebpImage(ImageView view, String url) {
                // Same cast rule as loadAvatar: the view must be a SimpleDraweeView.
                SimpleDraweeView simpleDraweeView = (SimpleDraweeView) view;
                Uri uri = Uri.parse(url);
                // With auto-play on, animated WebP images start animating as soon as they load, so
                // no caller has to start them.
                DraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setUri(uri)
                        .setAutoPlayAnimations(true)
                        .build();
                simpleDraweeView.setController(controller);
            }

            @Override
            public void getCacheBitmap(Activity context, String url, ImageProvider.OnCacheBitmapListener listener) {

            }

            @Override
            public void clearMemoryCaches() {
            }
        });

        // These salts are set before the IM callbacks below, which can issue HttpClient requests.
        HttpClient.setSalt("YOUR_SALT");
        HttpClient.setLiveSalt("YOUR_LIVE_SALT");

        qsbk.app.core.utils.a.OptionalService.init("YOUR_APP_ID", channel);

        //初始化友盟
        MobclickAgent.startWithConfigure(
                new MobclickAgent.UMAnalyticsConfig(getApplicationContext(),
                        "YOUR_UMENG_APP_KEY", channel, MobclickAgent.EScenarioType.E_UM_NORMAL));
        // Umeng debug output follows the same channel-derived flag.
        MobclickAgent.setDebugMode(debug);

        //初始化bugly
        BuglyStrategy buglyStrategy = new BuglyStrategy();
        buglyStrategy.setAppChannel(channel);
        Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", debug, buglyStrategy);
        // Devices on the "dev" channel are marked as development devices, which keeps their
        // reports apart from release ones.
        Bugly.setIsDevelopmentDevice(getApplicationContext(), debug);

        // Crash reports are keyed by device id, not by account.
        CrashReport.setUserId(DeviceUtils.getDeviceId());
        i.init("YOUR_STAT_APP_KEY", getApplicationContext());
        i.setDebug(debug);
        i.setAppInfo(DeviceUtils.getAppVersion(), channel, DeviceUtils.getDeviceId());

        UrlConfig.init();
        try {
            // The MIUI branch passes an extra app id and key to registration; both branches use
            // the no-argument getChannel rather than the local channel variable.
            if (RomUtils.isMIUI()) {
                PushSdkApi.register(getApplicationContext(), 0, DeviceUtils.getChannel(),
                        DeviceUtils.getAppVersion(), "YOUR_XIAOMI_APP_ID", "YOUR_XIAOMI_APP_KEY");
            } else {
                PushSdkApi.register(getApplicationContext(), 0, DeviceUtils.getChannel(),
                        DeviceUtils.getAppVersion());
            }
            LogUtils.d("push", "init push success");
        } catch (Exception e) {
            // Any exception from push registration is caught and only logged, so the rest of
            // startup, including the IM setup, still runs.
            LogUtils.e("push", "init push failed");
        }

        //初始化IM
        TIMSdkConfig config = new TIMSdkConfig(UrlConfig.IM_APP_ID)
                .enableCrashReport(true)
                .enableLogPrint(debug)
                .setLogLevel(debug ? TIMLogLevel.DEBUG : TIMLogLevel.ERROR)
                .setLogPath(Environment.getExternalStorageDirectory().getPath() + "/yqlrs/");
        // The SDK is initialised with the global config before the per-user config is attached
        // below.
        TIMManager.getInstance().init(getApplicationContext(), config);

        // 设置用户配置
        TIMUserConfig userConfig = new TIMUserConfig()
                .setUserStatusListener(new TIMUserStatusListener() {
                    @Override
                    public void onForceOffline() {
                        LogUtils.i("timsdk", "onForceOffline");
                        // A forced logout and an expired signature take the same recovery path:
                        // fetch a new signature from the server.
                        doRetryGetUserSig();
                    }

                    @Override
                    public void onUserSigExpired() {
                        LogUtils.i("timsdk", "onUserSigExpired");
                        doRetryGetUserSig();
                    }

                    private void doRetryGetUserSig() {
                        HttpClient.getInstance().get(UrlConfig.USER_SIG, new WerewolfHttpCallback() {

                            @Override
                            public void onSuccess(JSONObject response) {
                                // optString returns an empty string when "usersig" is missing, so
                                // a response without it stores nothing and sends no broadcast.
                                String userSig = response.optString("usersig");
                                if (!TextUtils.isEmpty(userSig)) {
                                    qsbk.app.werewolf.utils.AccountManager.getInstance().setUserSig(userSig);
                                    // The local broadcast stays inside this process and tells
                                    // receivers registered for "network_change" that a fresh
                                    // signature is stored.
                                    Intent intent = new Intent("network_change");
                                    LocalBroadcastManager.getInstance(AppController.this.getApplicationContext()).sendBroadcast(intent);
                                }
                            }
                        }, "userSig", true);
                    }
                })
                .setConnectionListener(new TIMConnListener() {
                    @Override
                    public void onConnected() {
                        LogUtils.i("timsdk", "onConnected");
                    }

                    @Override
                    public void onDisconnected(int code, String desc) {
                        LogUtils.i("timsdk", "onDisconnected. code:" + code + ", msg:" + desc);
                    }

                    @Override
                    public void onWifiNeedAuth(String name) {
                        LogUtils.i("timsdk", "onWifiNeedAuth");
                    }
                })
                .setRefreshListener(new TIMRefreshListener() {
                    @Override
                    public void onRefresh() {
                        LogUtils.i("timsdk", "onRefresh");
                    }

                    @Override
                    public void onRefreshConversation(List<TIMConversation> conversations) {
                        LogUtils.i("timsdk", "onRefreshConversation, conversation size: " + conversations.size());
                    }
                });
        TIMManager.getInstance().setUserConfig(userConfig);

        // The stat event fires 1200 ms after init, on the main thread, rather than during startup
        // itself.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                i.onEvent(getApplicationContext(), "application", "create");
            }
        }, 1200);
    }

    /**
     * DefaultApplicationLike is a delegate rather than a Context, so every context lookup goes
     * through the wrapped Application.
     */
    private Context getApplicationContext() {
        return getApplication().getApplicationContext();
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void registerActivityLifecycleCallback(Application.ActivityLifecycleCallbacks callbacks) {
        // Forwards to the real Application, since the delegate cannot register callbacks itself.
        getApplication().registerActivityLifecycleCallbacks(callbacks);
    }

    private void initTinker() {
        // Hotfix is enabled before installTinker so that the install below takes effect.
        Beta.enableHotfix = true;

        DefaultLoadReporter loadReporter = new DefaultLoadReporter(getApplication());
        DefaultPatchReporter patchReporter = new DefaultPatchReporter(getApplication());
        DefaultPatchListener patchListener = new DefaultPatchListener(getApplication());
        UpgradePatch upgradePatchProcessor = new UpgradePatch();

        Beta.installTinker(this, loadReporter, patchReporter, patchListener,
                new TinkerManager.TinkerPatchResultListener() {
                    @Override
                    public void onPatchResult(PatchResult result) {
                        // Only a non-null, successful patch sets the restart flag; a failed or
                        // null result leaves it as it was.
                        if (result != null && result.isSuccess) {
                            AppUtils.getInstance().setRestart(true);
                        }
                    }
                }, upgradePatchProcessor);


    }

    public static AppController getInstance() {
        return mInstance;
    }

    /**
     * Created on first use by getACache, not in init, so it works even when init() has not run.
     */
    private ACache mACache;

    /**
     * synchronized makes concurrent first calls create just one ACache instance.
     */
    public synchronized ACache getACache() {
        if (mACache == null) {
            mACache = ACache.get(getApplicationContext());
        }

        return mACache;
    }
}
