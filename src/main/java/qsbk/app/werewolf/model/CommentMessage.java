package qsbk.app.werewolf.model;

/**
 * Type 50: a spectator's barrage comment.
 */
public class CommentMessage extends BaseMessage {

    public String name;
    public String avatar;
    public String message;
}
