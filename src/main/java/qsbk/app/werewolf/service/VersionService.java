/*
 * Runs one APK download at a time. launch passes the URL in an intent. onStartCommand names the
 * file after the URL's last path segment, inside the app's external downloads folder or else its
 * cache folder. FileDownloader's callbacks then drive a low-importance ongoing progress
 * notification. When the download finishes, the installer is opened only if the file's package
 * name and signatures match the installed app. Both finish and failure end in done(), which clears
 * mDownloading and stops the service.
 */
package qsbk.app.werewolf.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import java.io.File;
import java.util.Arrays;

import qsbk.app.werewolf.utils.FileDownloader;

/**
 * Downloads an update APK in the background with a progress notification, then asks the system
 * installer to install it when it is signed like this app.
 */
public class VersionService extends Service {

    private static final String EXTRA_URL = "apk_url";
    private static final String CHANNEL_ID = "update";
    private static final int NOTIFICATION_ID = 12010;

    /**
     * True from the start of a download until done(). A start request that arrives in that time is
     * ignored and does not stop the service.
     */
    private boolean mDownloading;

    public static void launch(Context context, String apkUrl) {
        Intent intent = new Intent(context, VersionService.class);
        intent.putExtra(EXTRA_URL, apkUrl);
        context.startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String url = intent != null ? intent.getStringExtra(EXTRA_URL) : null;
        // A null intent or a missing URL stops the service only when nothing is downloading, so a
        // stray start never cuts off a running download.
        if (url == null || mDownloading) {
            if (!mDownloading) {
                stopSelf();
            }
            return START_NOT_STICKY;
        }
        mDownloading = true;
        File dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // The + "" turns a null last segment into the file name "null" instead of throwing.
        final File apk = new File(dir != null ? dir : getCacheDir(), Uri.parse(url).getLastPathSegment() + "");
        final NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O, and there the builder's channel id must
        // already be registered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_LOW));
        }
        int icon = getApplicationInfo().icon;
        // Falls back to the system download icon when the app's icon resource id is 0.
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_sys_download)
                .setContentTitle(getApplicationInfo().loadLabel(getPackageManager()))
                .setOngoing(true);
        FileDownloader.getInstance().download(url, apk, new FileDownloader.DownloadListener() {
            @Override
            public void onStart(String url) {
                manager.notify(NOTIFICATION_ID, builder.setProgress(100, 0, false).build());
            }

            @Override
            public void onProgress(String url, long loaded, long total) {
                // Percent done in long arithmetic before the cast. For example, 3,500,000 of
                // 7,000,000 bytes gives 50.
                manager.notify(NOTIFICATION_ID, builder.setProgress(100, (int) (loaded * 100 / total), false).build());
            }

            @Override
            public void onFinished(String url) {
                // The progress notification is removed before the file is checked, whether or not
                // the installer ends up being opened.
                manager.cancel(NOTIFICATION_ID);
                if (isSignedLikeThisApp(apk)) {
                    Intent install = new Intent(Intent.ACTION_VIEW);
                    install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                    install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(install);
                }
                done();
            }

            @Override
            public void onFailure(String url, Throwable e) {
                manager.cancel(NOTIFICATION_ID);
                done();
            }
        });
        return START_NOT_STICKY;
    }

    private void done() {
        mDownloading = false;
        stopSelf();
    }

    /**
     * Returns true only when the archive can be parsed, has at least one signature, carries this
     * app's package name, and has a signature array equal element by element to the installed
     * app's. Every other case, including the installed package not being found, gives false.
     */
    private boolean isSignedLikeThisApp(File apk) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
