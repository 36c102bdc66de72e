package qsbk.app.werewolf.b;

import android.content.Context;
import android.support.v4.app.Fragment;

import qsbk.app.werewolf.R;

/**
 * Base of the full-screen dialogs outside the game, with a close button.
 */
public abstract class FullScreenInfoDialog extends BaseInfoConfirmDialog {

    public FullScreenInfoDialog(Fragment fragment) {
        super(fragment);
    }

    public FullScreenInfoDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_full_screen;
    }

    @Override
    protected boolean showClose() {
        return true;
    }
}
