package qsbk.app.werewolf.ui.common;

import android.os.Bundle;
import android.support.annotation.NonNull;

import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.werewolf.utils.PermissionUtils;

/**
 * Camera and microphone gate: asks for both when missing; a refusal opens the settings dialog,
 * whose cancel quits the app.
 */
public abstract class RequestPermissionsActivity extends BaseActivity {

    /**
     * True asks for the permissions as soon as the screen is created.
     */
    protected boolean isRequiredRequestPermissions() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isRequiredRequestPermissions()) {
            requestPermissions();
        }
    }

    protected void requestPermissions() {
        if (!PermissionUtils.isCameraPermissionAllowed(this) || !PermissionUtils.isRecordAudioPermissionAllowed(this)) {
            PermissionUtils.requestPermissions(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PermissionUtils.PERMISSION_REQUEST_CODE) {
            return;
        }
        if (!PermissionUtils.isCameraPermissionAllowed(this)) {
            PermissionUtils.toPermissionSetting(this, PermissionUtils.PermissionType.Camera);
        } else if (!PermissionUtils.isRecordAudioPermissionAllowed(this)) {
            PermissionUtils.toPermissionSetting(this, PermissionUtils.PermissionType.RecordAudio);
        } else {
            onPermissionsGranted();
        }
    }

    /**
     * Both permissions were just granted.
     */
    protected void onPermissionsGranted() {
    }
}
