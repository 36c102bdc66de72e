package qsbk.app.werewolf.model;

/**
 * An entry of a ranking list.
 */
public class RankInfo {

    public long user_id;
    public String name;
    public String avatar;
    public int cup;
}
