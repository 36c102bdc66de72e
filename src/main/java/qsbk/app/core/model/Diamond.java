package qsbk.app.core.model;

import java.io.Serializable;

/**
 * Diamond package of the price list.
 */
public class Diamond implements Serializable {

    /** description, with a $ placeholder */
    public String cd;
    /** bonus count */
    public long ce;
    /** count */
    public long cn;
    /** title, with a $ placeholder */
    public String ct;
    /** number as text */
    public String mv;
    /** price in yuan */
    public float pr;
}
