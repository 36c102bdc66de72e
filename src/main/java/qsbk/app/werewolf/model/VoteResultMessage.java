package qsbk.app.werewolf.model;

import java.util.List;
import java.util.Map;

/**
 * Type 27: seats with the most votes (one = out, more = tie), and voter seat to target seat
 * (0 = abstained).
 */
public class VoteResultMessage extends CountDownMessage {

    public List<Integer> result;
    public Map<Integer, Integer> vote;
}
