package qsbk.app.werewolf.model;

/**
 * Types 86 and 87: the black marketeer's gift arrived.
 */
public class BlackMarketeerGiftMessage extends CountDownMessage {
}
