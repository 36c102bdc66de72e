/*
 * Singleton socket that logs in with the stored user id and token as URL parameters, sends
 * start-match and cancel-match requests, and turns incoming frames into typed messages. Each frame
 * is read twice: first as BaseMessage to get its type, then again into the class that type
 * selects. The overrides supply the base class with heartbeats and the log tag.
 */
package qsbk.app.werewolf.utils;

import java.util.HashMap;

import qsbk.app.core.a.HttpClient;
import qsbk.app.werewolf.model.BaseMessage;
import qsbk.app.werewolf.model.CountDownMessage;
import qsbk.app.werewolf.model.ErrorMessage;
import qsbk.app.werewolf.model.ForbiddenMessage;
import qsbk.app.werewolf.model.GameStartMessage;
import qsbk.app.werewolf.model.HeartBeatMsg;
import qsbk.app.werewolf.model.ImageRecoveryMessage;
import qsbk.app.werewolf.model.MatchProgressMessage;
import qsbk.app.werewolf.model.MatchResultMessage;
import qsbk.app.werewolf.model.Message;
import qsbk.app.werewolf.model.PrivateRoomInfoMessage;
import qsbk.app.werewolf.model.PrivateRoomLeaveMessage;
import qsbk.app.werewolf.model.PrivateRoomPrepareMessage;
import qsbk.app.werewolf.model.ServerRebootMessage;
import qsbk.app.werewolf.model.VoteMessage;

/**
 * The match and group socket on BASE_ACCESS_URL.
 */
public class MatchWebSocket extends qsbk.app.core.utils.websocket.BaseWebSocket {

    /**
     * These are outgoing request types. The server's reply types are matched in parseMessage.
     */
    public static final int TYPE_START_MATCH = 1001;
    public static final int TYPE_CANCEL_MATCH = 1002;

    /**
     * Created lazily on the first getInstance call and kept for the life of the process.
     */
    private static MatchWebSocket mInstance;

    private MatchWebSocket() {
    }

    public static synchronized MatchWebSocket getInstance() {
        if (mInstance == null) {
            mInstance = new MatchWebSocket();
        }
        return mInstance;
    }

    @Override
    protected String getTag() {
        return "match";
    }

    /**
     * An open connection is kept (its listener gets no new onConnect).
     */
    public void connect() {
        if (isConnected()) {
            return;
        }
        // Both queues are emptied before a new connection, so nothing left waiting from an earlier
        // connection is sent on this one.
        mSendQueue.clear();
        mSentQueue.clear();
        // Without a login, the method ends with the queues emptied and no connection attempted.
        if (AccountManager.getInstance().isLogin()) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("user_id", String.valueOf(AccountManager.getInstance().getUserId()));
            params.put("token", AccountManager.getInstance().getToken());
            // convertParams builds the URL from BASE_ACCESS_URL and the two parameters. Its other
            // arguments are passed as they stand.
            super.connect(HttpClient.convertParams(UrlConfig.BASE_ACCESS_URL, params, 0, "wolverine"));
        }
    }

    /**
     * Sends one StartMatchMessage of type 1001, with pingValues as its ping field beside area.
     */
    public void startMatch(String area, int[] pingValues) {
        StartMatchMessage msg = new StartMatchMessage();
        msg.type = TYPE_START_MATCH;
        msg.area = area;
        msg.ping = pingValues;
        sendMessage(msg);
    }

    public void cancelMatch() {
        // Sends only a type, with no other fields.
        sendMessage(BaseMessage.create(TYPE_CANCEL_MATCH));
    }

    @Override
    protected Object parseMessage(byte[] data) throws java.io.IOException {
        // The first read keeps only the BaseMessage fields, which is enough to pick the target
        // class.
        BaseMessage basemsg = mObjectMapper.readValue(data, BaseMessage.class);
        BaseMessage msg = null;
        switch (basemsg.type) {
            // Several types share one class. For example, 1 and 2 are both parsed as Message.
            case 1:
            case 2:
                msg = mObjectMapper.readValue(data, Message.class);
                break;
            case 30:
                msg = mObjectMapper.readValue(data, GameStartMessage.class);
                break;
            case 35:
            case 1028:
                msg = mObjectMapper.readValue(data, CountDownMessage.class);
                break;
            case 37:
                msg = mObjectMapper.readValue(data, VoteMessage.class);
                break;
            case 52:
                msg = mObjectMapper.readValue(data, ImageRecoveryMessage.class);
                break;
            case 1004:
            case 1005:
                msg = mObjectMapper.readValue(data, MatchResultMessage.class);
                break;
            case 1009:
                msg = mObjectMapper.readValue(data, MatchProgressMessage.class);
                break;
            case 1010:
                msg = mObjectMapper.readValue(data, ServerRebootMessage.class);
                break;
            case 1011:
                msg = mObjectMapper.readValue(data, ForbiddenMessage.class);
                break;
            case 1015:
            case 1024:
            case 1025:
                msg = mObjectMapper.readValue(data, PrivateRoomInfoMessage.class);
                break;
            case 1016:
                msg = mObjectMapper.readValue(data, PrivateRoomLeaveMessage.class);
                break;
            case 1017:
                msg = mObjectMapper.readValue(data, ErrorMessage.class);
                break;
            case 1020:
            case 1027:
                msg = mObjectMapper.readValue(data, PrivateRoomPrepareMessage.class);
                break;
            case 34:
            case 1006:
            case 1007:
            case 1022:
                // These types carry nothing beyond BaseMessage, so the first read is returned
                // without a second parse.
                msg = basemsg;
                break;
            default:
                // Unknown types are only logged, and the method returns null for them.
                qsbk.app.core.utils.LogUtils.d("websocket", "unprased match message type " + basemsg.type);
                break;
        }
        return msg;
    }

    @Override
    protected Object createHeartBeatMessage() {
        // A new heartbeat object is made each time the base class asks for one.
        return HeartBeatMsg.create();
    }

    /**
     * Start-match request: the area code and the ping values of PrePingManager.
     */
    public static class StartMatchMessage extends BaseMessage {
        public String area;
        public int[] ping;
    }
}
