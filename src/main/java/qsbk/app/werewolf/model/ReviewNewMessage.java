package qsbk.app.werewolf.model;

import java.util.List;

/**
 * Type 91: the game log at the end of the game.
 */
public class ReviewNewMessage extends BaseMessage {

    public List<ReviewSingleMessage> list;
}
