package qsbk.app.werewolf.model;

/**
 * Sent as 4: my speech is over.
 */
public class SpeakDoneMsg extends BaseMessage {

    public static SpeakDoneMsg create() {
        SpeakDoneMsg msg = new SpeakDoneMsg();
        msg.type = 4;
        return msg;
    }
}
