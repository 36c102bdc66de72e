package qsbk.app.werewolf.model;

import java.util.List;

/**
 * The user's ranked season: today's results, open 0 = not started, ts seconds to the next change.
 */
public class UserRankInfo {

    public List<Integer> cups;
    public int open;
    public long ts;
}
