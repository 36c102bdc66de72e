package qsbk.app.werewolf.model;

/**
 * Type 111: a more-time card gave the speaker addedTime seconds.
 */
public class MoreTimeMessage extends SpeakingMessage {

    public int addedTime;
}
