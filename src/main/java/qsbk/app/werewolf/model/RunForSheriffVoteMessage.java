package qsbk.app.werewolf.model;

import java.util.List;

/**
 * Type 57: the sheriff vote. votes are seats that may not vote; participants the candidates.
 */
public class RunForSheriffVoteMessage extends CountDownMessage {

    public List<Integer> votes;
    public List<Integer> participants;
}
