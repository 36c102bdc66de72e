package qsbk.app.werewolf.model;

import java.util.List;

/**
 * Types 7 (day begins, deaths shown) and 65 (day without the death step).
 */
public class DayMessage extends CountDownMessage {

    public int day;
    /**
     * Seats that died in the night.
     */
    public List<Integer> killed;
    public int speaking;
}
