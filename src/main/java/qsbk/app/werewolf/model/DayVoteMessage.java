package qsbk.app.werewolf.model;

import java.util.List;

/**
 * Type 25: the day vote. A non-empty voted list marks a revote; those seats may not vote.
 */
public class DayVoteMessage extends CountDownMessage {

    public List<Integer> voted;
}
