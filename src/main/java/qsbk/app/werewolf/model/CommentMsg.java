package qsbk.app.werewolf.model;

/**
 * Type 106: a notice after which the private room is left. Sent as 49: a barrage comment.
 */
public class CommentMsg extends BaseMessage {

    public String message;

    public static CommentMsg create(String comment) {
        CommentMsg msg = new CommentMsg();
        msg.type = 49;
        msg.message = comment;
        return msg;
    }
}
