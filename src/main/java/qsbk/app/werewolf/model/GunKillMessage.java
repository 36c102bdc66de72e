package qsbk.app.werewolf.model;

/**
 * Type 78: seat from shot seat number; a non-empty role reveals the shooter.
 */
public class GunKillMessage extends VoteMessage {

    public String role;
}
