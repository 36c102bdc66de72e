/*
 * Thin base that only switches on the close button of BaseInfoConfirmDialog. A click on it calls
 * onCloseClick, which dismisses unless overridden.
 */
package qsbk.app.werewolf.b;

import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * Base of the lobby dialogs: they carry a close button.
 */
public abstract class ClosableInfoDialog extends BaseInfoConfirmDialog {

    public ClosableInfoDialog(Fragment fragment) {
        super(fragment);
    }

    public ClosableInfoDialog(Context context) {
        super(context);
    }

    public ClosableInfoDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected boolean showClose() {
        return true;
    }
}
