package qsbk.app.werewolf.model;

import java.util.List;

/**
 * A game being played: room, players, area and avatars. Equal by roomId.
 */
public class Game {

    public int roomId;
    public int number;
    public String area;
    public List<String> avatars;

    @Override
    public boolean equals(Object o) {
        return o instanceof Game && ((Game) o).roomId == roomId;
    }

    @Override
    public int hashCode() {
        return roomId;
    }
}
