package qsbk.app.werewolf.model;

/**
 * One line of the end-of-game review.
 */
public class ReviewItem {

    public String text;

    public ReviewItem() {
    }
}
