package qsbk.app.werewolf.model;

/**
 * Type 1: a user takes seat number; isYou is set on the receiver's own seat.
 */
public class EnterMessage extends Message {

    public boolean isYou;
    public GameUser user;
}
