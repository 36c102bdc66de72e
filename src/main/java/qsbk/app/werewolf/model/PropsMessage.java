package qsbk.app.werewolf.model;

/**
 * Type 113: the receiver's props.
 */
public class PropsMessage extends BaseMessage {

    public int moreTimeCardCount;
}
