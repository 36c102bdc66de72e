package qsbk.app.werewolf.b;

import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * Differs from ao only in the text returned by getMessage.
 */
public class PoisonTargetDialog extends ao {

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
