package qsbk.app.werewolf.model;

/**
 * Types 14 and 24: seat number speaks now, seat next after it.
 */
public class SpeakingMessage extends CountDownMessage {

    public int next;
}
