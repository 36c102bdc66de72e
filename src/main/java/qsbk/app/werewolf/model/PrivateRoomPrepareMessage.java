package qsbk.app.werewolf.model;

/**
 * Types 99, 101 (match socket 1020, 1027): user uid is ready (prepare 1) or not.
 */
public class PrivateRoomPrepareMessage extends BaseMessage {

    public long uid;
    public int prepare;
}
