package qsbk.app.werewolf.model;

/**
 * Types 88 (check), 89 (poison), 90 (gun): a gifted skill usable times times.
 */
public class BlackMarketeerSkillMessage extends CountDownMessage {

    public int times;
}
