package qsbk.app.werewolf.model;

import java.io.Serializable;

/**
 * The user on a seat.
 */
public class GameUser implements Serializable {

    public long uid;
    public String name;
    public String avatar;

    public GameUser() {
    }
}
