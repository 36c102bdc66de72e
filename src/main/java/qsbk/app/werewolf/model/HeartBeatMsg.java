package qsbk.app.werewolf.model;

/**
 * Sent as 3: the socket heartbeat.
 */
public class HeartBeatMsg extends BaseMessage {

    public static HeartBeatMsg create() {
        HeartBeatMsg msg = new HeartBeatMsg();
        msg.type = 3;
        return msg;
    }
}
