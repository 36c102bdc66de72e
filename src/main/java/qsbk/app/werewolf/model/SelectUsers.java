package qsbk.app.werewolf.model;

import java.io.Serializable;
import java.util.List;

/**
 * The friends picked to invite.
 */
public class SelectUsers implements Serializable {

    public List<WUser> users;

    public SelectUsers() {
    }
}
