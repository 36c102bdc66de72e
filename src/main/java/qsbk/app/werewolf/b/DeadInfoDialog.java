/*
 * Reuses the last-night dialog's avatar row and death text, changing only the title and taking the
 * seats from the DeadMessage deads list instead of the DayMessage killed list.
 */
package qsbk.app.werewolf.b;

import android.support.v4.app.Fragment;

import java.util.List;

import qsbk.app.werewolf.model.DeadMessage;

/**
 * Several seats died at once (DeadMessage, type 77).
 */
public class DeadInfoDialog extends LastNightDeadDialog {

    public DeadInfoDialog(Fragment fragment) {
        super(fragment);
    }

    @Override
    public String getMessage() {
        return "死亡信息";
    }

    @Override
    protected List<Integer> getPlayerNumbers() {
        return ((DeadMessage) mCountDownMessage).deads;
    }
}
