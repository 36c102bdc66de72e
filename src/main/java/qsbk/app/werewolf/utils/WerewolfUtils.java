/*
 * App-wide helpers. Update checks run either through the Bugly Beta library or through the
 * server's version check, which shows an UpdateDialog when a newer build exists; both are skipped
 * on the "google" channel. The rest are stateless helpers: window flags, dp conversion, resource
 * reads, telling whether the app is in front, formatting seat lists, opening the app's system
 * settings, and quitting.
 */
package qsbk.app.werewolf.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.tencent.bugly.beta.Beta;

import java.util.List;

import org.json.JSONObject;

import qsbk.app.core.a.HttpClient;
import qsbk.app.werewolf.R;
import qsbk.app.werewolf.b.UpdateDialog;
import qsbk.app.werewolf.ui.MainActivity;
import qsbk.app.werewolf.ui.SplashActivity;

public class WerewolfUtils {

    public static void checkUpdate(boolean force) {
        // Skipped on the "google" channel; force and its negation are passed to Beta.checkUpgrade.
        if (!isGoogleChannel()) {
            Beta.checkUpgrade(!force, force);
        }
    }

    public static void checkSelfUpdate(final Activity activity) {
        // Silent by default, so neither the checking toast nor the up-to-date toast appears.
        checkSelfUpdate(activity, true);
    }

    public static void checkSelfUpdate(final Activity activity, final boolean silent) {
        // Nothing happens without an activity, since the dialog needs one.
        if (isGoogleChannel() || activity == null) return;
        HttpClient.getInstance().get(UrlConfig.VERSION_CHECK, new WerewolfHttpCallback() {
            @Override
            public void onPreExecute() {
                if (!silent) {
                    ToastQueue.show(R.string.main_update_checking);
                }
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                final qsbk.app.werewolf.model.VersionInfo info = qsbk.app.core.utils.AppUtils.fromJson(jsonObject.toString(),
                        qsbk.app.werewolf.model.VersionInfo.class);
                // A response without a download url, or an activity that is already finishing,
                // ends quietly.
                if (info != null && !TextUtils.isEmpty(info.url) && !activity.isFinishing()) {
                    // Only a version code strictly higher than the installed one opens the dialog;
                    // an equal or lower code reports the latest version when not silent.
                    if (info.version_code > qsbk.app.core.utils.DeviceUtils.getAPPVersionCode()) {
                        new UpdateDialog(activity, info) {
                            @Override
                            protected void onCancelBtnClicked() {
                                super.onCancelBtnClicked();
                                // Cancelling a forced update leaves the app: MainActivity closes
                                // through finishOrExit, and any other activity ends the process.
                                if (info.isForce()) {
                                    if (activity instanceof MainActivity) {
                                        ((MainActivity) activity).finishOrExit();
                                    } else {
                                        System.exit(0);
                                    }
                                }
                            }
                        }.show();
                    } else if (!silent) {
                        ToastQueue.show(R.string.main_update_latest_version);
                    }
                }
            }

            @Override
            public void onFailed(int errorCode, String message) {
                super.onFailed(errorCode, message);
                ToastQueue.show(message);
                // The server message is always shown; codes -103 and -104 also open the login
                // screen, with request code 0.
                if(errorCode ==-103 || errorCode == -104){
                    qsbk.app.core.utils.AppUtils.getInstance().getUserInfoProvider().toLogin(activity, 0);
                }
            }
        }, "checkupdate", silent);
    }

    public static boolean isGoogleChannel() {
        String channel = qsbk.app.core.utils.AppUtils.getInstance().getChannel();
        // Compared ignoring case, so "Google" also matches; a null or empty channel does not.
        return !TextUtils.isEmpty(channel) && channel.equalsIgnoreCase("google");
    }

    public static String getPlayPath(int resId) {
        // The package name is fixed in the URI, and the id is appended as a decimal number.
        return "android.resource://qsbk.app.werewolf/raw/" + resId;
    }

    public static String getString(int resId) {
        String value = qsbk.app.core.utils.AppUtils.getInstance().getAppContext().getResources().getString(resId);
        return TextUtils.isEmpty(value) ? "" : value;
    }


    public static void setActivityFullscreen(Activity activity, boolean fullscreen) {
        // Entering fullscreen only sets FLAG_FULLSCREEN; leaving clears it and, from KitKat on,
        // makes the status bar translucent. FLAG_LAYOUT_NO_LIMITS is added in both cases and never
        // removed here.
        int flag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        if (fullscreen) {
            params.flags |= flag;
        } else {
            params.flags &= (~flag);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            }
        }
        activity.getWindow().setAttributes(params);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    public static int dp2Int(int dp) {
        float density = qsbk.app.core.utils.AppUtils.getInstance().getAppContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 is 27.5,
        // plus 0.5 gives 28.
        return (int) (dp * density + 0.5f);
    }

    public static int dp2Int(float dp) {
        float density = qsbk.app.core.utils.AppUtils.getInstance().getAppContext().getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    public static int getColor(int resId) {
        return qsbk.app.core.utils.AppUtils.getInstance().getAppContext().getResources().getColor(resId);
    }

    public static Drawable getDrawable(int resId) {
        return qsbk.app.core.utils.AppUtils.getInstance().getAppContext().getResources().getDrawable(resId);
    }

    public static boolean isBackground(Context context) {
        // A null context counts as foreground (false); otherwise the app is taken to be in the
        // background until a check finds it in front.
        boolean result = false;
        if (context != null) {
            result = true;
            qsbk.app.core.utils.LogUtils.d("push", "isAppRunInBackground enter");
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
                if (procInfos != null && procInfos.size() > 0) {
                    for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : procInfos) {
                        // From Lollipop on, any foreground process whose package list holds this
                        // package marks the app as in front.
                        if (runningAppProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                            String[] pkgs = runningAppProcessInfo.pkgList;
                            for (String pkg : pkgs) {
                                if (pkg.equals(context.getPackageName())) {
                                    result = false;
                                }
                            }
                        }
                    }
                }
            } else {
                // Before Lollipop only the top task is read; the app counts as background when
                // another package is on top or when the top activity is SplashActivity.
                List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
                if (tasks != null && tasks.size() > 0) {
                    ActivityManager.RunningTaskInfo task = tasks.get(0);
                    if (task != null) {
                        ComponentName topActivity = task.topActivity;
                        if (topActivity != null) {
                            result = !context.getPackageName().equals(topActivity.getPackageName()) ||
                                    SplashActivity.class.getName().equals(topActivity.getClassName());
                            qsbk.app.core.utils.LogUtils.d("push", "isAppRunInBackground top package and conponent is [" + context.getPackageName() + "," + topActivity.getPackageName() + "],[" + SplashActivity.class.getName() + "," + topActivity.getClassName());
                        }
                    }
                }
            }
            qsbk.app.core.utils.LogUtils.d("push", "isAppRunInBackground exit and return " + result);
        }
        return result;
    }

    public static String formatPlayers(List<Integer> players) {
        return formatPlayers(players, null);
    }

    public static String formatPlayers(List<Integer> players, String extra) {
        StringBuilder builder = new StringBuilder();
        // Example: [3, 7] with extra "x" gives "[3,7号x]"; a null or empty list gives an empty
        // text.
        if (players != null && players.size() > 0) {
            builder.append("[");
            for (int i = 0; i < players.size(); i++) {
                builder.append(players.get(i)).append(',');
            }
            // Drops the trailing comma.
            builder.deleteCharAt(builder.length() - 1);
            builder.append("号");
            if (!TextUtils.isEmpty(extra)) {
                builder.append(extra);
            }
            builder.append("]");
        }
        return builder.toString();
    }

    public static void toApplicationSetting(Activity activity, String errMsg) {
        try {
            // Tries the app's details page, then the general settings; if both fail, the message
            // is shown and the app quits.
            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null));
            activity.startActivity(intent);
        } catch (Exception e) {
            try {
                activity.startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
            } catch (Exception e2) {
                ToastQueue.show(errMsg);
                forceQuit(activity);
            }
        }
    }

    public static void forceQuit(Activity activity) {
        // From Jelly Bean on, with an activity, only the task's activities finish, the Fresco
        // memory caches are cleared and a GC is requested, while the process stays alive.
        // Otherwise, including a null activity, the process is killed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && activity != null) {
            activity.finishAffinity();
            Fresco.getImagePipeline().clearMemoryCaches();
            Runtime.getRuntime().gc();
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
    }

    public static String formatAppName(int id) {
        String title = qsbk.app.core.utils.AppUtils.getInstance().getAppContext().getString(id);
        return formatAppName(title);
    }

    public static String formatAppName(String msg) {
        // The text must hold a format spec such as %s for the app name to appear in it.
        return String.format(msg, qsbk.app.core.utils.AppUtils.getInstance().getAppContext().getString(R.string.app_name));
    }

    public static Rect getRectOnScreen(View view) {
        if (view == null) return null;
        int[] loc = new int[2];
        view.getLocationOnScreen(loc);
        int x = loc[0];
        int y = loc[1];
        // These are screen coordinates; before layout, width and height are 0, so the rect is
        // empty.
        return new Rect(x, y, x + view.getWidth(), y + view.getHeight());
    }
}
