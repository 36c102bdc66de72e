package qsbk.app.werewolf.model;

/**
 * Type 70: the sheriff picks the direction; left and right are the first seats on each side.
 */
public class SheriffDecideSpeakingOrderMessage extends CountDownMessage {

    public int left;
    public int right;

    public String getOrderLeft() {
        return "从" + left + "号开始";
    }

    public String getOrderRight() {
        return "从" + right + "号开始";
    }
}
