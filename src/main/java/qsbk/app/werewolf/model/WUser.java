/*
 * Extends the core user with game statistics and a follow flag, and makes identity depend only on
 * the id field: equals, hashCode and isMe all compare or return that id and nothing else.
 */
package qsbk.app.werewolf.model;

import java.io.Serializable;

import qsbk.app.werewolf.utils.AccountManager;

/**
 * The werewolf profile of a user: experience, wins and cups.
 */
public class WUser extends qsbk.app.core.model.User implements Serializable {

    public int exp;
    public int up;
    public int w_win;
    public int h_win;
    public int cup;
    public int last_cup;
    public int high_cup;
    public boolean is_follow;

    public boolean isMe() {
        return id == AccountManager.getInstance().getUserId();
    }

    /**
     * Two WUser objects with the same id are equal whatever their statistics hold, so sets and
     * maps keep one entry per user.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof WUser && ((WUser) o).id == id;
    }

    @Override
    public int hashCode() {
        return (int) id;
    }
}
