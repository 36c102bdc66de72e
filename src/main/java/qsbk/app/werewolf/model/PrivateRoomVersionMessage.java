package qsbk.app.werewolf.model;

/**
 * Type 104: the room's game version id. Sent as 103 by the room master.
 */
public class PrivateRoomVersionMessage extends BaseMessage {

    public String version;

    public PrivateRoomVersionMessage() {
    }

    public PrivateRoomVersionMessage(String version) {
        this.type = 103;
        this.version = version;
    }
}
