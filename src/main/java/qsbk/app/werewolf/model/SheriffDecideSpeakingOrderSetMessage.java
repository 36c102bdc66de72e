/*
 * A static factory builds the sheriff's speaking-order frame, stamping type 56 and storing the
 * order unchanged, with no range check.
 */
package qsbk.app.werewolf.model;

/**
 * Sent as 56: the sheriff's speaking direction, -1 left, 1 right.
 */
public class SheriffDecideSpeakingOrderSetMessage extends BaseMessage {

    public int order;

    public static SheriffDecideSpeakingOrderSetMessage create(int order) {
        SheriffDecideSpeakingOrderSetMessage msg = new SheriffDecideSpeakingOrderSetMessage();
        msg.type = 56;
        msg.order = order;
        return msg;
    }
}
