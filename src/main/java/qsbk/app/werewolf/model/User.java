package qsbk.app.werewolf.model;

/**
 * A seat in a room snapshot (ImageRecoveryMessage) or a game history. avatar and pull may be
 * relative to the Template.
 */
public class User extends GameUser {

    public int number;
    public String role;
    public String pull;
    public boolean isYou;
    public boolean dead;
    public boolean offline;

    public Player convert() {
        Player player = new Player();
        player.number = number;
        player.role = role;
        player.isYou = isYou;
        player.dead = dead;
        player.offline = offline;
        player.user = this;
        return player;
    }
}
