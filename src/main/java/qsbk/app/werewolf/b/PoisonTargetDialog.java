package qsbk.app.werewolf.b;

import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * Differs from WerewolfKillResultDialog only in the text returned by getMessage.
 */
public class PoisonTargetDialog extends WerewolfKillResultDialog {

    public PoisonTargetDialog(Fragment fragment) {
        super(fragment);
    }

    public PoisonTargetDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public String getMessage() {
        return "毒人目标";
    }
}
