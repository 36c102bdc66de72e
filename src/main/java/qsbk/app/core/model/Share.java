package qsbk.app.core.model;

import java.io.Serializable;

public class Share implements Serializable {

    public String url;
    public String title;
    public String caption;
    public String imageUrl;
    /** URL template: $1 is the user id, $2 the room id. */
    public String share;
}
