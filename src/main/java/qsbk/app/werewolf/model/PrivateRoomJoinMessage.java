package qsbk.app.werewolf.model;

/**
 * Sent as 1014 on the match socket: join group groupId, with the ping values.
 */
public class PrivateRoomJoinMessage extends BaseMessage {

    public int groupId;
    public int[] ping;

    public static PrivateRoomJoinMessage create(int groupId, int[] ping) {
        PrivateRoomJoinMessage msg = new PrivateRoomJoinMessage();
        msg.type = 1014;
        msg.groupId = groupId;
        msg.ping = ping;
        return msg;
    }
}
