package qsbk.app.werewolf.model;

/**
 * One line of the end-of-game review.
 */
public class j {

    public String text;

    public j() {
    }
}
