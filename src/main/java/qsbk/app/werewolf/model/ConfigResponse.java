package qsbk.app.werewolf.model;

import java.util.List;

import qsbk.app.core.model.Share;

/**
 * The home configuration: game areas, share texts, and whether the wolf self-reveal is shown.
 */
public class ConfigResponse {

    public List<HomeGameItem> feed_list;
    public Share share;
    public Share personal_room;
    public Share rank_share;
    public int explode;
}
