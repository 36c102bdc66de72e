package qsbk.app.werewolf.model;

/**
 * A game phase that lasts count seconds; content is the text its dialog shows.
 */
public class CountDownMessage extends Message {

    public int count;
    public String content;

    public CountDownMessage() {
    }

    public CountDownMessage(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }
}
