package qsbk.app.werewolf.model;

import java.util.List;

/**
 * Games that can be watched.
 */
public class h {

    public List<Game> playingGames;

    public h() {
    }
}
