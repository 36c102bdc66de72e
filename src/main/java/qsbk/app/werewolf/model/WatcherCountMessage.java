package qsbk.app.werewolf.model;

/**
 * Type 51: number of spectators.
 */
public class WatcherCountMessage extends BaseMessage {

    public int count;
}
