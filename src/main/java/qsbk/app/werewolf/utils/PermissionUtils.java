/*
 * Checks and obtains the camera and microphone permissions. Two checks read the current grant
 * state, and requestPermissions asks the system for both at once. toPermissionSetting shows a
 * dialog whose buttons either open the app settings or force-quit. A weak reference to the open
 * dialog, held in a static field, stops a second dialog from stacking on the first; either button
 * or a dismissal clears it.
 */
package qsbk.app.werewolf.utils;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;

import java.lang.ref.WeakReference;

import qsbk.app.werewolf.R;
import qsbk.app.werewolf.b.SimpleDialog;

public class PermissionUtils {

    public static final int PERMISSION_REQUEST_CODE = 10001;

    /**
     * Held weakly so this static field does not keep a dismissed dialog, or the activity it was
     * built with, alive.
     */
    private static WeakReference<SimpleDialog> mDialogRef;

    public static boolean isCameraPermissionAllowed(Activity activity) {
        return PermissionChecker.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isRecordAudioPermissionAllowed(Activity activity) {
        return PermissionChecker.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    public static void toPermissionSetting(final Activity activity, final PermissionType permissionType) {
        // Returns early while an earlier dialog is still alive, has a window and is showing; a
        // stale or cleared reference lets a new one open.
        if (mDialogRef != null && mDialogRef.get() != null && mDialogRef.get().getWindow() != null && mDialogRef.get().isShowing()) {
            return;
        }
        // Nothing is shown for a null or finishing activity.
        if(activity != null && !activity.isFinishing()) {
            SimpleDialog dialog = new SimpleDialog(activity) {
                @Override
                public void onPositiveActionClicked(SimpleDialog dialog) {
                    super.onPositiveActionClicked(dialog);
                    clearDialogRef();
                    WerewolfUtils.toApplicationSetting(activity, WerewolfUtils.getString(permissionType == PermissionType.Camera ? R.string.video_record_turn_on_camera_permission : R.string.video_record_turn_on_recorder_permission));
                }

                @Override
                public void onNegativeActionClicked(SimpleDialog dialog) {
                    super.onNegativeActionClicked(dialog);
                    clearDialogRef();
                    WerewolfUtils.forceQuit(activity);
                }
            };
            try {
                // Picks one of four hint texts, by permission type and by whether the system is
                // Android M or newer.
                int idInt = permissionType == PermissionType.Camera ? (qsbk.app.core.utils.DeviceUtils.getSystemSDKInt() >= Build.VERSION_CODES.M ? R.string.video_record_camera_permission_hint_m : R.string.video_record_camera_permission_hint) :
                        (qsbk.app.core.utils.DeviceUtils.getSystemSDKInt() >= Build.VERSION_CODES.M ? R.string.video_record_recorder_permission_hint_m : R.string.video_record_recorder_permission_hint);
                String message = WerewolfUtils.formatAppName(idInt);
                dialog
                        .title("开启完整体验")
                        .message(message)
                        .positiveAction(WerewolfUtils.getString(R.string.video_record_setting))
                        .negativeAction(WerewolfUtils.getString(R.string.video_record_cancel))
                        .show();
                // The reference is stored only after show succeeds. If building or showing throws,
                // the error is swallowed and no reference is kept.
                mDialogRef = new WeakReference<>(dialog);
            } catch (Exception ignored) {
            }
            // Any dismissal, button presses included, clears the reference so the next call can
            // show a dialog again.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    clearDialogRef();
                }
            });
        }
    }

    public static void requestPermissions(Activity activity) {
        // Asks for both permissions together under PERMISSION_REQUEST_CODE. The answer arrives
        // later in the activity's permission result callback.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE);
    }

    public static void clearDialogRef() {
        if (mDialogRef != null) {
            mDialogRef.clear();
            mDialogRef = null;
        }
    }

    public static enum PermissionType {
        Camera, RecordAudio
    }
}
