package qsbk.app.werewolf.model;

/**
 * Match socket 1011: matching is forbidden for count seconds.
 */
public class ForbiddenMessage extends CountDownMessage {
}
