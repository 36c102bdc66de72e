/*
 * Update prompt built from a VersionInfo. It shows the release intro, a download button and a
 * cancel button whose label depends on whether the update is forced. For an update that is not
 * forced, confirming dismisses the dialog and hands the URL to VersionService. For a forced one,
 * the dialog downloads the APK to external storage itself, swaps its buttons for a progress bar
 * and then starts the installer. Listener UI changes are posted through mUpdateConfirm so they run
 * on the UI thread. The file must match this app's package name and signatures before it is
 * offered or installed.
 */
package qsbk.app.werewolf.b;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

import qsbk.app.werewolf.R;
import qsbk.app.werewolf.model.VersionInfo;
import qsbk.app.werewolf.service.VersionService;
import qsbk.app.werewolf.utils.FontUtils;
import qsbk.app.werewolf.utils.ToastQueue;
import qsbk.app.werewolf.utils.WerewolfUtils;
import qsbk.app.werewolf.utils.FileDownloader;
import qsbk.app.werewolf.widget.HorizontalProgressBar;

public class UpdateDialog extends BaseInfoConfirmDialog {
    private TextView mUpdateMessage;
    private Button mUpdateCancel;
    private Button mUpdateConfirm;
    private HorizontalProgressBar mUpdateProgress;

    private VersionInfo mVersionInfo;
    /**
     * Set only on the forced path, before the download starts; the install and signature checks
     * read it.
     */
    private File mDesFile;

    public UpdateDialog(Context context, VersionInfo versionInfo) {
        super(context);
        mVersionInfo = versionInfo;
    }

    @Override
    protected int getViewStubLayoutId() {
        return R.layout.dialog_update;
    }

    @Override
    public String getMessage() {
        return WerewolfUtils.formatAppName(getContext().getString(R.string.main_update));
    }

    @Override
    protected void initView() {
        super.initView();
        mUpdateMessage = (TextView) findViewById(R.id.update_message);
        mUpdateCancel = (Button) findViewById(R.id.update_cancel);
        mUpdateConfirm = (Button) findViewById(R.id.update_confirm);
        mUpdateCancel.setTypeface(FontUtils.getMFTongXinFont());
        mUpdateConfirm.setTypeface(FontUtils.getMFTongXinFont());
        mUpdateCancel.setVisibility(View.VISIBLE);
        mUpdateConfirm.setVisibility(View.VISIBLE);
        mUpdateProgress = (HorizontalProgressBar) findViewById(R.id.update_progress);
        mUpdateProgress.setVisibility(View.GONE);

        mUpdateCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelBtnClicked();
            }
        });
        mUpdateConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirmBtnClicked();
            }
        });
    }

    @Override
    protected void initData() {
        mUpdateMessage.setText(mVersionInfo.intro);
        // Only the label changes for a forced update; cancel still just dismisses.
        mUpdateCancel.setText(WerewolfUtils.getString(mVersionInfo.isForce() ? R.string.main_force_quit : R.string.main_cancel));
        mUpdateConfirm.setText(WerewolfUtils.getString(R.string.main_download));
    }

    @Override
    protected void onCancelBtnClicked() {
        dismiss();
    }

    @Override
    protected void onConfirmBtnClicked() {
        ToastQueue.show(WerewolfUtils.formatAppName(R.string.main_updating));
        if (mVersionInfo.isForce()) {
            // The file name is the last segment of the URL. For example, a URL ending in
            // /app-2.0.apk saves to app-2.0.apk under the external storage root.
            mDesFile = new File(Environment.getExternalStorageDirectory(), mVersionInfo.url.substring(mVersionInfo.url.lastIndexOf("/"), mVersionInfo.url.length()));
            // show progress bar
            FileDownloader.getInstance().download(mVersionInfo.url, mDesFile, new FileDownloader.DownloadListener() {
                @Override
                public void onStart(String url) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // Resets the bar to 0 of 100 and hides both buttons, so nothing in the
                            // dialog can be pressed during the download.
                            mUpdateProgress.setMax(100);
                            mUpdateProgress.setProgress(0);
                            mUpdateCancel.setVisibility(View.GONE);
                            mUpdateConfirm.setVisibility(View.GONE);
                            mUpdateProgress.setVisibility(View.VISIBLE);
                        }
                    });

                }

                @Override
                public void onProgress(String url, final long load, final long total) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // The percentage is computed in long arithmetic before the int cast.
                            // For example, 3,000,000 of 12,000,000 bytes gives 25.
                            mUpdateProgress.setProgress((int) (load * 100 / total));
                        }
                    });
                }

                @Override
                public void onFinished(String url) {
                    // The archive is checked before any UI offers it; a file that fails the check
                    // just closes the dialog.
                    if (!isSignedLikeThisApp(mDesFile)) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                dismiss();
                            }
                        });
                        return;
                    }
                    // Replaces the progress bar with an install button so the installer can be
                    // launched again later.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            mUpdateProgress.setVisibility(View.GONE);
                            mUpdateConfirm.setVisibility(View.VISIBLE);
                            mUpdateConfirm.setText("立即安装");
                            mUpdateConfirm.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    installDownloadedApk();
                                }
                            });
                        }
                    });

                    // Installation also starts at once, without waiting for the posted UI change.
                    installDownloadedApk();
                }

                @Override
                public void onFailure(String url, Throwable e) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // Any download failure simply closes the dialog.
                            dismiss();
                        }
                    });
                }
            });

        } else {
            // For an update that is not forced, the download is handed to VersionService and the
            // dialog closes first.
            dismiss();
            VersionService.launch(getContext(), mVersionInfo.url);
        }
    }

    /**
     * Runs r on the UI thread through the confirm button's handler; each UI change from the
     * download listener goes through here.
     */
    private void post(Runnable r) {
        mUpdateConfirm.post(r);
    }

    private void installDownloadedApk() {
        // The check runs on every install attempt, including taps on the install button after the
        // download finished.
        if (!isSignedLikeThisApp(mDesFile)) {
            post(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            });
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Opens the file URI with the APK MIME type. FLAG_ACTIVITY_NEW_TASK lets startActivity
        // work from the dialog's context even when it is not an Activity.
        intent.setDataAndType(Uri.fromFile(mDesFile), "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    /**
     * Accepts the file only if it is an existing regular file that parses as a package with at
     * least one signature and has this app's package name. Its signature array must also equal the
     * installed app's, element by element and in the same order. Any failed step returns false,
     * including the installed package not being found.
     */
    private boolean isSignedLikeThisApp(File apk) {
        if (apk == null || !apk.isFile()) {
            return false;
        }
        Context context = getContext();
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
