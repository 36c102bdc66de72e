// Stand-in for the maker's video tools camera helper: finds the front camera through android.hardware.Camera.
package qsbk.app.ye.videotools.camera;

import android.app.Activity;
import android.hardware.Camera;

public class a {
    final Activity activity;

    public a(Activity activity) {
        this.activity = activity;
    }

    @SuppressWarnings("deprecation")
    public int hasFrontCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return id;
            }
        }
        return -1;
    }
}
