package qsbk.app.werewolf.model;

import java.util.List;

/**
 * Type 75: the whole game log.
 */
public class ReviewMultiMessage extends BaseMessage {

    public List<ReviewSingleMessage> list;
}
