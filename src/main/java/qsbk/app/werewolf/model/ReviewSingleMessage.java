package qsbk.app.werewolf.model;

/**
 * Type 74: one line of the live game log; also the element of the review lists.
 */
public class ReviewSingleMessage extends BaseMessage {

    public String title;
    public String msg;
}
