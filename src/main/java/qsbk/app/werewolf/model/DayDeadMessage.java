package qsbk.app.werewolf.model;

import java.util.List;

/**
 * Type 66: deaths during the day.
 */
public class DayDeadMessage extends CountDownMessage {

    public List<Integer> killed;
}
