package qsbk.app.werewolf.model;

/**
 * Sent as 1026 on the match socket: ready, group mode.
 */
public class MatchPrepareMessage extends BaseMessage {

    public int groupId;

    public static MatchPrepareMessage create(int groupId) {
        MatchPrepareMessage msg = new MatchPrepareMessage();
        msg.type = 1026;
        msg.groupId = groupId;
        return msg;
    }
}
