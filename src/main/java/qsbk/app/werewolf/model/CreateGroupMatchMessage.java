package qsbk.app.werewolf.model;

/**
 * Sent as 1012 on the match socket: create a group in area, with the ping values.
 */
public class CreateGroupMatchMessage extends BaseMessage {

    public String area;
    public int[] ping;

    public static CreateGroupMatchMessage create(String area, int[] ping) {
        CreateGroupMatchMessage msg = new CreateGroupMatchMessage();
        msg.type = 1012;
        msg.area = area;
        msg.ping = ping;
        return msg;
    }
}
