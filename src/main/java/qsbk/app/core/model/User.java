package qsbk.app.core.model;

import java.io.Serializable;

public class User implements Serializable {

    public long id;
    public long platform_id;
    public int origin;
    public long origin_id;
    public String name;
    public String avatar;
    public int level;

    /**
     * The user's id at its origin; the plain id when no origin id is given.
     */
    public long getOriginId() {
        return origin_id > 0 ? origin_id : id;
    }
}
