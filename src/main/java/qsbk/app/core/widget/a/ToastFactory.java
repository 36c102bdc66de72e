/*
 * Builds a platform Toast for the text and returns it inside a ToastWrapper, which exposes only
 * setView, setGravity and show.
 */
package qsbk.app.core.widget.a;

import android.content.Context;
import android.widget.Toast;

public class ToastFactory {

    public static ToastWrapper makeText(Context context, String text, int duration) {
        return new ToastWrapper(Toast.makeText(context, text, duration));
    }
}
