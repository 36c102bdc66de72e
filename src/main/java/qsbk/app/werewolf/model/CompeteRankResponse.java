package qsbk.app.werewolf.model;

import java.util.List;

/**
 * A ranking page and the previous period's list; relative avatars go into avatar_template at "$".
 */
public class CompeteRankResponse {

    public List<RankInfo> rank;
    public List<RankInfo> last_rank;
    public String avatar_template;
}
