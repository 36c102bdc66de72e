package qsbk.app.werewolf.model;

/**
 * Client only: the close dialog's subject, a player to kick, or onlineCount (1 = dissolve,
 * otherwise leave).
 */
public class PrivateRoomCloseMessage extends CountDownMessage {

    public Player player;
    public int onlineCount;
}
