package qsbk.app.werewolf.b;

import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * Base of the lobby dialogs: they carry a close button.
 */
public abstract class a extends c {

    public a(Fragment fragment) {
        super(fragment);
    }

    public a(Context context) {
        super(context);
    }

    public a(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected boolean showClose() {
        return true;
    }
}
