package qsbk.app.werewolf.model;

import java.io.Serializable;

/**
 * URL patterns; a relative avatar or pull value replaces the "$".
 */
public class Template implements Serializable {

    public String avatar;
    public String pull;
}
