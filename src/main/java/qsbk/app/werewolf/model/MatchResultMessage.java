package qsbk.app.werewolf.model;

/**
 * Match socket 1004 (found: join roomId) and 1005 (failed).
 */
public class MatchResultMessage extends BaseMessage {

    public String message;
    public String area;
    public int size;
    public int roomId;
}
