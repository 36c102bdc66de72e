/*
 * Singleton game socket client built on the shared base socket. Connecting builds an authenticated
 * join URL for a room and hands it to the base connect. Each incoming frame goes through
 * parseMessage, which first reads it as BaseMessage to learn its numeric type and then reads the
 * same bytes again into the class chosen for that type. Types with no case are logged and give
 * null. createHeartBeatMessage supplies the heartbeat object the base class asks for, and
 * getRoomId reports the room held by the one shared instance.
 */
package qsbk.app.werewolf.utils;

import java.util.HashMap;

import qsbk.app.core.a.HttpClient;
import qsbk.app.werewolf.model.AssignRoleMessage;
import qsbk.app.werewolf.model.BaseMessage;
import qsbk.app.werewolf.model.BlackMarketeerGiftMessage;
import qsbk.app.werewolf.model.BlackMarketeerSkillMessage;
import qsbk.app.werewolf.model.BlackMarketeerVoteMessage;
import qsbk.app.werewolf.model.CommentMessage;
import qsbk.app.werewolf.model.CommentMsg;
import qsbk.app.werewolf.model.CountDownMessage;
import qsbk.app.werewolf.model.CupsMessage;
import qsbk.app.werewolf.model.DayDeadMessage;
import qsbk.app.werewolf.model.DayMessage;
import qsbk.app.werewolf.model.DayVoteMessage;
import qsbk.app.werewolf.model.DeadMessage;
import qsbk.app.werewolf.model.DoctorSaveMessage;
import qsbk.app.werewolf.model.DoctorSaveMultiMessage;
import qsbk.app.werewolf.model.EnterMessage;
import qsbk.app.werewolf.model.ErrorMessage;
import qsbk.app.werewolf.model.ExitMessage;
import qsbk.app.werewolf.model.GameOverMessage;
import qsbk.app.werewolf.model.GameStartMessage;
import qsbk.app.werewolf.model.GunKillMessage;
import qsbk.app.werewolf.model.HeartBeatMsg;
import qsbk.app.werewolf.model.ImageRecoveryMessage;
import qsbk.app.werewolf.model.Message;
import qsbk.app.werewolf.model.MoreTimeMessage;
import qsbk.app.werewolf.model.MyDeathMessage;
import qsbk.app.werewolf.model.NightMessage;
import qsbk.app.werewolf.model.OfflinePunishMessage;
import qsbk.app.werewolf.model.OntimeToRunForSheriffMessage;
import qsbk.app.werewolf.model.PrivateRoomEnterMessage;
import qsbk.app.werewolf.model.PrivateRoomInfoMessage;
import qsbk.app.werewolf.model.PrivateRoomLeaveMessage;
import qsbk.app.werewolf.model.PrivateRoomPrepareMessage;
import qsbk.app.werewolf.model.PrivateRoomVersionMessage;
import qsbk.app.werewolf.model.PropsMessage;
import qsbk.app.werewolf.model.ReviewMessage;
import qsbk.app.werewolf.model.ReviewMultiMessage;
import qsbk.app.werewolf.model.ReviewNewMessage;
import qsbk.app.werewolf.model.ReviewSingleMessage;
import qsbk.app.werewolf.model.RunForSheriffResultMessage;
import qsbk.app.werewolf.model.RunForSheriffVoteMessage;
import qsbk.app.werewolf.model.RunForSheriffVoteResultMessage;
import qsbk.app.werewolf.model.SeerCheckResultMessage;
import qsbk.app.werewolf.model.SheriffDecideSpeakingOrderMessage;
import qsbk.app.werewolf.model.ShowRoleMessage;
import qsbk.app.werewolf.model.SpeakingMessage;
import qsbk.app.werewolf.model.StreamAddressMessage;
import qsbk.app.werewolf.model.VoteMessage;
import qsbk.app.werewolf.model.VoteResultMessage;
import qsbk.app.werewolf.model.WatcherCountMessage;

/**
 * 狼人杀专用websocket
 */
public class WerewolfWebSocket extends qsbk.app.core.utils.websocket.BaseWebSocket {

	/**
	 * Set only by connect when the user is logged in and the room id is positive; a skipped
	 * connect leaves the earlier value, which is 0 before any accepted connect.
	 */
	private int mRoomId;
	/**
	 * Created lazily by getInstance; with the constructor private, this is the only instance.
	 */
	private static WerewolfWebSocket mInstance;

	private WerewolfWebSocket() {

	}

	/**
	 * synchronized so that two threads calling it for the first time at once cannot each create an
	 * instance.
	 */
	public static synchronized WerewolfWebSocket getInstance() {
		if (mInstance == null) {
			mInstance = new WerewolfWebSocket();
		}
		return mInstance;
	}

	@Override
	protected String getTag() {
		return "werewolf";
	}

	/**
	 * Both this and connectPersonal only choose the URL template; the room id is formatted into
	 * whichever template is used.
	 */
	public void connect(int roomId) {
		connect(UrlConfig.BASE_JOIN_URL, roomId);
	}

	public void connectPersonal(int roomId) {
		connect(UrlConfig.BASE_PERSONAL_JOIN_URL, roomId);
	}

	/**
	 * 连接websocket服务器
	 *
	 * @param baseUrl
	 * @param roomId
	 */
	public void connect(String baseUrl, int roomId) {
		// The queues are cleared only while disconnected, so frames pending on a live connection
		// survive a repeated connect call, while stale frames from an earlier session are dropped
		// before a new one.
		if (!isConnected()) {
			mSendQueue.clear();
			mSentQueue.clear();
		}

		// Logged-out users or a room id of 0 or less make the call do nothing beyond the queue
		// clearing above, and mRoomId keeps its old value.
		if (AccountManager.getInstance().isLogin() && roomId > 0) {
			mRoomId = roomId;
			// baseUrl is a format template taking the room id; for a template with one %d
			// placeholder and roomId 12, the placeholder becomes 12.
			String url = String.format(baseUrl, roomId);
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("user_id", String.valueOf(AccountManager.getInstance().getUserId()));
			params.put("token", AccountManager.getInstance().getToken());
			params.put("room_id", String.valueOf(roomId));
			// The room id goes both into the path and into the room_id parameter, next to user_id
			// and token; convertParams merges these into the URL actually opened.
			String realUrl = HttpClient.convertParams(url, params, 0, "wolverine");
			super.connect(realUrl);
		}
	}

	@Override
	protected Object parseMessage(byte[] data) throws java.io.IOException {
		// This first read only extracts the common type field. Each frame is therefore parsed
		// twice, and malformed bytes make readValue throw IOException out of this method.
		BaseMessage basemsg = mObjectMapper.readValue(data, BaseMessage.class);
		BaseMessage msg = null;
		// Several codes share one class, for example 7 and 65 both give DayMessage, and 107 and
		// 999 both give ErrorMessage.
		switch (basemsg.type) {
			case 1:
				//用户进入房间
				msg = mObjectMapper.readValue(data, EnterMessage.class);
				break;
			case 2:
				//用户离开房间
				msg = mObjectMapper.readValue(data, ExitMessage.class);
				break;
			case 5:
				//游戏开始，分配好角色
				msg = mObjectMapper.readValue(data, AssignRoleMessage.class);
				break;
			case 6:
				//天黑请闭眼
				msg = mObjectMapper.readValue(data, NightMessage.class);
				break;
			case 7:
			case 65:
				//天亮了
				msg = mObjectMapper.readValue(data, DayMessage.class);
				break;
			case 14:
			case 24:
				msg = mObjectMapper.readValue(data, SpeakingMessage.class);
				break;
			case 16:
				// 预言家查验某人结果
				msg = mObjectMapper.readValue(data, SeerCheckResultMessage.class);
				break;
			case 17:
			case 93:
				msg = mObjectMapper.readValue(data, DoctorSaveMessage.class);
				break;
			case 19:
			case 23:
			case 37:
			case 63:
				msg = mObjectMapper.readValue(data, VoteMessage.class);
				break;
			case 25:
				msg = mObjectMapper.readValue(data, DayVoteMessage.class);
				break;
			case 27:
				// 投票出局结果
				msg = mObjectMapper.readValue(data, VoteResultMessage.class);
				break;
			case 28:
				msg = mObjectMapper.readValue(data, GameOverMessage.class);
				break;
			case 30:
				msg = mObjectMapper.readValue(data, GameStartMessage.class);
				break;
			case 34:
			case 45:
			case 46:
			case 47:
			case 72:
				// These five codes are read into the generic Message class rather than a dedicated
				// one.
				msg = mObjectMapper.readValue(data, Message.class);
				break;
			case 38:
				//推流地址
				msg = mObjectMapper.readValue(data, StreamAddressMessage.class);
				break;
			case 40:
				msg = mObjectMapper.readValue(data, ReviewMessage.class);
				break;
			case 42:
				msg = mObjectMapper.readValue(data, MyDeathMessage.class);
				break;
			case 50:
				// 评论
				msg = mObjectMapper.readValue(data, CommentMessage.class);
				break;
			case 51:
				msg = mObjectMapper.readValue(data, WatcherCountMessage.class);
				break;
			case 52:
				msg = mObjectMapper.readValue(data, ImageRecoveryMessage.class);
				break;
			case 57:
				// 给上警玩家投票
				msg = mObjectMapper.readValue(data, RunForSheriffVoteMessage.class);
				break;
			case 59:
				// 警长投票结果
				msg = mObjectMapper.readValue(data, RunForSheriffVoteResultMessage.class);
				break;
			case 60:
				//上警，竞选
				msg = mObjectMapper.readValue(data, OntimeToRunForSheriffMessage.class);
				break;
			case 66:
				//白天死人
				msg = mObjectMapper.readValue(data, DayDeadMessage.class);
				break;
			case 67:
			case 108:
				msg = mObjectMapper.readValue(data, RunForSheriffResultMessage.class);
				break;
			case 70:
				msg = mObjectMapper.readValue(data, SheriffDecideSpeakingOrderMessage.class);
				break;
			case 74:
				msg = mObjectMapper.readValue(data, ReviewSingleMessage.class);
				break;
			case 75:
				msg = mObjectMapper.readValue(data, ReviewMultiMessage.class);
				break;
			case 76:
				msg = mObjectMapper.readValue(data, ShowRoleMessage.class);
				break;
			case 77:
				msg = mObjectMapper.readValue(data, DeadMessage.class);
				break;
			case 78:
				msg = mObjectMapper.readValue(data, GunKillMessage.class);
				break;
			case 79:
				//送杯子消息
				msg = mObjectMapper.readValue(data, CupsMessage.class);
				break;
			case 82:
				// 医生多人救
				msg = mObjectMapper.readValue(data, DoctorSaveMultiMessage.class);
				break;
			case 84:
				msg = mObjectMapper.readValue(data, BlackMarketeerVoteMessage.class);
				break;
			case 86:
			case 87:
				msg = mObjectMapper.readValue(data, BlackMarketeerGiftMessage.class);
				break;
			case 88:
			case 89:
			case 90:
				msg = mObjectMapper.readValue(data, BlackMarketeerSkillMessage.class);
				break;
			case 91:
				msg = mObjectMapper.readValue(data, ReviewNewMessage.class);
				break;
			case 94:
				msg = mObjectMapper.readValue(data, OfflinePunishMessage.class);
				break;
			case 95:
				//私密房信息
				msg = mObjectMapper.readValue(data, PrivateRoomInfoMessage.class);
				break;
			case 96:
				//进入私密房
				msg = mObjectMapper.readValue(data, PrivateRoomEnterMessage.class);
				break;
			case 97:
				//退出私密房
				msg = mObjectMapper.readValue(data, PrivateRoomLeaveMessage.class);
				break;
			case 99:
			case 101:
				//准备、取消
				msg = mObjectMapper.readValue(data, PrivateRoomPrepareMessage.class);
				break;
			case 104:
				msg = mObjectMapper.readValue(data, PrivateRoomVersionMessage.class);
				break;
			case 106:
				msg = mObjectMapper.readValue(data, CommentMsg.class);
				break;
			case 107:
			case 999:
				//错误消息
				msg = mObjectMapper.readValue(data, ErrorMessage.class);
				break;
			// Every code listed here is read as CountDownMessage; a countdown code missing from
			// this list falls to default and is dropped.
			case 18:
			case 20:
			case 21:
			case 22:
			case 29:
			case 32:
			case 35:
			case 53:
			case 55:
			case 61:
			case 62:
			case 69:
			case 80:
			case 81:
			case 83:
			case 92:
			case 109:
				//倒计时
				msg = mObjectMapper.readValue(data, CountDownMessage.class);
				break;
			case 111:
				//加时
				msg = mObjectMapper.readValue(data, MoreTimeMessage.class);
				break;
			case 113:
				// 道具
				msg = mObjectMapper.readValue(data, PropsMessage.class);
				break;
			// For unknown types msg stays null and null is returned, so the base class receives
			// null for such frames.
			default:
				qsbk.app.core.utils.LogUtils.d("websocket", "unprased message type " + basemsg.type);
				break;
		}

		return msg;
	}

	@Override
	protected Object createHeartBeatMessage() {
		// Supplies the heartbeat message object whenever the base class asks for one.
		return HeartBeatMsg.create();
	}

	/**
	 * Nothing in this class clears mRoomId, so this still returns the last accepted room after the
	 * socket closes.
	 */
	public int getRoomId() {
		return mRoomId;
	}
}
