/*
 * Holds one Toast and forwards setView, setGravity and show to it; nothing else of the Toast can
 * be reached.
 */
package qsbk.app.core.widget.a;

import android.view.View;
import android.widget.Toast;

public class ToastWrapper {
    private final Toast mToast;

    /**
     * Package-private, so code outside this package gets instances only from
     * ToastFactory.makeText.
     */
    ToastWrapper(Toast toast) {
        mToast = toast;
    }

    public void setView(View view) {
        mToast.setView(view);
    }

    public void setGravity(int gravity, int xOffset, int yOffset) {
        mToast.setGravity(gravity, xOffset, yOffset);
    }

    public void show() {
        mToast.show();
    }
}
