// Stand-in for the maker's video tools camera: keeps the open state; no frames.
package qsbk.app.ye.videotools.camera;

import android.os.Looper;

public class b {
    /** Test hook: false makes setUpCamera fail as a busy or missing camera does. */
    public static boolean available = true;

    final int cameraId;
    final a helper;
    final c renderer;
    final Looper looper;
    private boolean live;
    private boolean enabled;

    public b(int cameraId, a helper, c renderer, Looper looper) {
        this.cameraId = cameraId;
        this.helper = helper;
        this.renderer = renderer;
        this.looper = looper;
    }

    public void setLiveFlag() {
        live = true;
    }

    public void setUpCamera() {
        if (!available) {
            enabled = false;
            throw new RuntimeException("Fail to connect to camera service");
        }
        enabled = true;
    }

    public boolean isCameraEnable() {
        return enabled;
    }

    public void releaseCamera() {
        enabled = false;
    }
}
