package qsbk.app.werewolf.model;

/**
 * Type 96: a user entered the private room.
 */
public class PrivateRoomEnterMessage extends BaseMessage {

    public PrivateRoomUser user;
}
