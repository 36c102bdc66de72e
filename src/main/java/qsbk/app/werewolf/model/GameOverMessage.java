package qsbk.app.werewolf.model;

import java.util.List;

/**
 * Type 28. result holds one row per seat: [seat, role, ?, exp]. win: 0 good side, 1 wolf side,
 * 2 draw.
 */
public class GameOverMessage extends BaseMessage {

    public List<List<String>> result;
    public int win;

    public boolean isGoodGroupWin() {
        return win == 0;
    }

    public boolean isWolfGroupWin() {
        return win == 1;
    }

    public boolean isDraw() {
        return win == 2;
    }
}
