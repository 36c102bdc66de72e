package qsbk.app.werewolf.model;

import java.util.List;

/**
 * Type 40: the end-of-game review.
 */
public class ReviewMessage extends BaseMessage {

    public List<ReviewItem> list;
}
