package qsbk.app.werewolf.b;

import android.support.v4.app.Fragment;

/**
 * The witch's save prompt when more than one seat was attacked (type 82).
 */
public class WitchSaveMultiAttackDialog extends WitchSaveDialog {

    public WitchSaveMultiAttackDialog(Fragment fragment) {
        super(fragment);
    }

    @Override
    public String getMessage() {
        return "多人遇袭";
    }
}
