package qsbk.app.werewolf.model;

/**
 * Sent as 41: a spectator or dead player leaves the room.
 */
public class GameLeaveMessage extends BaseMessage {

    public static GameLeaveMessage create() {
        GameLeaveMessage msg = new GameLeaveMessage();
        msg.type = 41;
        return msg;
    }
}
