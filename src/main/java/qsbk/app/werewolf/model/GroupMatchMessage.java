package qsbk.app.werewolf.model;

/**
 * Sent as 1021 on the match socket: the group master starts matching in area.
 */
public class GroupMatchMessage extends BaseMessage {

    public String area;

    public static GroupMatchMessage create(String area) {
        GroupMatchMessage msg = new GroupMatchMessage();
        msg.type = 1021;
        msg.area = area;
        return msg;
    }
}
