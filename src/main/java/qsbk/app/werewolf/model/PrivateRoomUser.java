package qsbk.app.werewolf.model;

/**
 * A member of a private room or group; prepare 1 = ready, master = the room owner.
 */
public class PrivateRoomUser extends GameUser {

    public boolean isYou;
    public int prepare;
    public boolean master;

    public Player convert() {
        Player player = new Player();
        player.user = this;
        player.isYou = isYou;
        player.prepare = prepare == 1;
        player.master = master;
        return player;
    }
}
