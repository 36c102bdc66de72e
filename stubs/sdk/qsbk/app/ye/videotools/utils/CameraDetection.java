// Stand-in for the maker's video tools camera check (before runtime permissions).
package qsbk.app.ye.videotools.utils;

public class CameraDetection {
    public static boolean detect() {
        return true;
    }
}
