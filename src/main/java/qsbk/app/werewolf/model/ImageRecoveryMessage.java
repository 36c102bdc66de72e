package qsbk.app.werewolf.model;

import java.util.List;

/**
 * Type 52: a snapshot of the room, on reconnect and at game start. scene: "m" ready check,
 * "n" night, "d" day, "s" sheriff election. status is empty while the receiver is in play.
 */
public class ImageRecoveryMessage extends BaseMessage {

    public List<User> users;
    public Template template;
    public String push;
    public int sheriff;
    public int day;
    public List<Integer> participants;
    public String status;
    public int moreTimeCardCount;
    public String area;
    public String scene;

    public boolean isMatching() {
        return "m".equals(scene);
    }

    public boolean isNight() {
        return "n".equals(scene);
    }

    public boolean isDay() {
        return "d".equals(scene);
    }

    public boolean isSheriff() {
        return "s".equals(scene);
    }
}
