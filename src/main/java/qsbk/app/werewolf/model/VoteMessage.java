package qsbk.app.werewolf.model;

/**
 * Types 19 (a wolf's vote), 23 (hunter shot), 37 (seat ready), 63 (badge handed over): seat from
 * acts on seat number (0 = none).
 */
public class VoteMessage extends CountDownMessage {

    public int from;
}
