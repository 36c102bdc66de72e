package qsbk.app.werewolf.model;

/**
 * Match socket 1010: reconnect after delayConnectInSeconds.
 */
public class ServerRebootMessage extends BaseMessage {

    public int delayConnectInSeconds;
}
