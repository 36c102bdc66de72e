package qsbk.app.werewolf.model;

import java.util.List;

/**
 * Type 84: the black marketeer picks a gift (image URLs) and a seat.
 */
public class BlackMarketeerVoteMessage extends CountDownMessage {

    public List<String> gifts;
}
