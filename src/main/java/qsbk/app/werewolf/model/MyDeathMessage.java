package qsbk.app.werewolf.model;

/**
 * Type 42: the receiver died.
 */
public class MyDeathMessage extends BaseMessage {
}
