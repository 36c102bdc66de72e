package qsbk.app.werewolf.model;

/**
 * Type 2: the user on seat number went offline.
 */
public class ExitMessage extends Message {
}
