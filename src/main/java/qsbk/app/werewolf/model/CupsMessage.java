package qsbk.app.werewolf.model;

/**
 * Type 79: cups won.
 */
public class CupsMessage extends BaseMessage {

    public int cups;
}
