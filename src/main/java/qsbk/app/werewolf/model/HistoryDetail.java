package qsbk.app.werewolf.model;

import java.util.List;

/**
 * A finished game: its seats, last day and sheriff, the log and the winner (as GameOverMessage.win).
 */
public class HistoryDetail {

    public List<User> users;
    public int last_day;
    public int last_police;
    public long room_id;
    public List<ReviewSingleMessage> detail;
    public int win;
    public String game_type;
}
