package qsbk.app.werewolf.model;

import java.io.Serializable;

/**
 * A socket frame: a JSON object whose int "type" selects the class that reads it (see
 * WerewolfWebSocket). The codes the client sends are listed in VoteMsg.
 */
public class BaseMessage implements Serializable {

    public int type;

    public BaseMessage() {
    }

    /**
     * A message carrying only its type, e.g. 43 (away) and 44 (back).
     */
    public static BaseMessage create(int type) {
        BaseMessage message = new BaseMessage();
        message.type = type;
        return message;
    }
}
