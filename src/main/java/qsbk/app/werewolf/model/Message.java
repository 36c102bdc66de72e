package qsbk.app.werewolf.model;

/**
 * A message with one int argument, mostly a seat number (1-based).
 */
public class Message extends BaseMessage {

    public int number;

    public Message() {
    }

    public static Message create(int type) {
        return create(type, 0);
    }

    public static Message create(int type, int number) {
        Message message = new Message();
        message.type = type;
        message.number = number;
        return message;
    }
}
