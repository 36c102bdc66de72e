// Stand-in for the maker's video tools microphone check (before runtime permissions).
package qsbk.app.ye.videotools.utils;

public class MicrophoneDetection {
    public static boolean detect() {
        return true;
    }
}
