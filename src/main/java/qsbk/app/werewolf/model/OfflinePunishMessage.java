package qsbk.app.werewolf.model;

/**
 * Type 94: punishment for going offline.
 */
public class OfflinePunishMessage extends CountDownMessage {
}
