package qsbk.app.werewolf.model;

/**
 * Match socket 1009: roomCurSize of roomSize players found.
 */
public class MatchProgressMessage extends BaseMessage {

    public String message;
    public int roomCurSize;
    public int roomSize;
}
