package qsbk.app.werewolf.model;

import java.util.List;

/**
 * Games that can be watched.
 */
public class PlayingGames {

    public List<Game> playingGames;

    public PlayingGames() {
    }
}
