package qsbk.app.werewolf.model;

import android.text.TextUtils;

/**
 * Type 59: the sheriff election. status: 0 nobody ran, 1 everybody ran, 2 seat number elected,
 * 3 first tie (the seats in result run again), 4 second tie (no sheriff).
 */
public class RunForSheriffVoteResultMessage extends VoteResultMessage {

    public int status;

    public boolean isNobodyRunFor() {
        return status == 0;
    }

    public boolean isAllRunFor() {
        return status == 1;
    }

    public boolean isRunForResult() {
        return status == 2;
    }

    public boolean isRunForFirstDraw() {
        return status == 3;
    }

    /**
     * The result sentence of the dialogs.
     */
    public String getResult() {
        switch (status) {
            case 0:
                return "无人竞选，本局没有警长";
            case 1:
                return "全员上警，本局没有警长";
            case 2:
                return number + "号当选警长";
            case 3:
                return (result != null ? TextUtils.join("、", result) : "") + "号平票，进入PK";
            default:
                return "再次平票，本局没有警长";
        }
    }
}
