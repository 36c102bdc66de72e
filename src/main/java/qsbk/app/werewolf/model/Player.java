package qsbk.app.werewolf.model;

import java.io.Serializable;

import qsbk.app.werewolf.utils.GameUtils;

/**
 * A seat on the board (number 1-based, 0 or less = not seated) and its state.
 */
public class Player implements Serializable {

    public int number;
    public String role;
    public boolean isYou;
    public GameUser user;
    public boolean noNeedHideRole;
    public boolean voiceSpeaking;
    /**
     * May vote; cleared for seats left out of a revote.
     */
    public boolean vote = true;
    public boolean dead;
    public boolean offline;
    public boolean sheriff;
    public boolean runForSheriff;
    public boolean prepare;
    public boolean master;

    public long getUserId() {
        return user != null ? user.uid : 0;
    }

    public String getUserAvatar() {
        return user != null ? user.avatar : null;
    }

    public String getUserName() {
        return user != null ? user.name : null;
    }

    public boolean isDead() {
        return dead;
    }

    public boolean isOffline() {
        return offline;
    }

    public boolean isSheriff() {
        return sheriff;
    }

    public boolean isPrepared() {
        return prepare;
    }

    public boolean isMaster() {
        return master;
    }

    public boolean isRunForSheriff() {
        return runForSheriff;
    }

    public void setRunForSheriff() {
        runForSheriff = true;
    }

    public void clearRunForSheriff() {
        runForSheriff = false;
    }

    /**
     * May vote for the sheriff: not a candidate and not withdrawn.
     */
    public boolean isRunForSheriffVote() {
        return vote && !runForSheriff;
    }

    public boolean isAlreadyShowedIdiotRole() {
        return GameUtils.isIdiot(role) && noNeedHideRole;
    }
}
