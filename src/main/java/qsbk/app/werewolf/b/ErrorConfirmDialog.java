package qsbk.app.werewolf.b;

import android.support.v4.app.Fragment;

/**
 * The error dialog of a room screen, built through onInfoConfirm.
 */
public class ErrorConfirmDialog extends BaseErrorDialog {

    public ErrorConfirmDialog(Fragment fragment) {
        super(fragment);
    }
}
