// Stand-in for the one member of cz.msebera's httpclient StringUtils that the app calls.
package cz.msebera.android.httpclient.util;

public class StringUtils {
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }
}
