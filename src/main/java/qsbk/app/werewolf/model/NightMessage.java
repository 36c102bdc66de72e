package qsbk.app.werewolf.model;

/**
 * Type 6: night of day number day begins. showTime is set locally when it is shown.
 */
public class NightMessage extends CountDownMessage {

    public int day;
    public long showTime;
}
