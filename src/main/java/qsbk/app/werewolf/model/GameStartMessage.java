package qsbk.app.werewolf.model;

/**
 * Type 30: the game starts.
 */
public class GameStartMessage extends BaseMessage {
}
