package qsbk.app.werewolf.model;

/**
 * Type 97 (match socket 1016): user uid left. Sent as 98 to kick uid out.
 */
public class PrivateRoomLeaveMessage extends BaseMessage {

    public long uid;

    public PrivateRoomLeaveMessage() {
    }

    public PrivateRoomLeaveMessage(long uid) {
        this.type = 98;
        this.uid = uid;
    }
}
