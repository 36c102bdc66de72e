package qsbk.app.werewolf.model;

/**
 * A player's action: type plus number (target seat, 0 = none, or the argument).
 * <pre>
 * Codes the client sends. Game socket:
 *   3 heartbeat (HeartBeatMsg)            4 my speech is over (SpeakDoneMsg)
 *   8 wolf kill    9 witch save    10 witch poison    11 seer check    12 hunter / wolf king shot
 *  13 guard protect     15 day vote       26 run (number 1) / withdraw (0) for sheriff
 *  31 sheriff vote      33 hand the badge to number, 0 = tear it up
 *  36 wolf self-reveal  39 ready (match screen)               41 leave (GameLeaveMessage)
 *  43 away  44 back  48 bad network  (BaseMessage / Message)  110 more-time card for number
 *  49 barrage comment {message} (CommentMsg)
 *  54 black marketeer gift to number {gift}
 *  56 speaking order {order: -1 left, 1 right} (SheriffDecideSpeakingOrderSetMessage)
 *  98 kick {uid} (PrivateRoomLeaveMessage)   100 private room ready (number 1) / not (0)
 * 102 private room start   103 version {version} (PrivateRoomVersionMessage)
 * 105 dissolve the private room              112 leave the private room
 * Match socket:
 * 1001 start matching {area, ping}  1002 cancel matching  (both built in MatchWebSocket)
 * 1012 create a group {area, ping} (CreateGroupMatchMessage)   1013 leave the group
 * 1014 join group {groupId, ping} (PrivateRoomJoinMessage)     1018 ready  1019 not ready
 * 1021 the group master starts matching {area} (GroupMatchMessage)
 * 1023 cancel the group match     1026 ready in group mode {groupId} (MatchPrepareMessage)
 * </pre>
 */
public class VoteMsg extends Message {

    /**
     * Gift image URL, type 54 only.
     */
    public String gift;

    public static VoteMsg create(int type, int number) {
        VoteMsg msg = new VoteMsg();
        msg.type = type;
        msg.number = number;
        return msg;
    }

    public static VoteMsg createWolfKillMessage(int number) {
        return create(8, number);
    }

    public static VoteMsg createDoctorSaveMessage(int number) {
        return create(9, number);
    }

    public static VoteMsg createDoctorKillMessage(int number) {
        return create(10, number);
    }

    public static VoteMsg createSeerCheckMessage(int number) {
        return create(11, number);
    }

    public static VoteMsg createHunterKillMessage(int number) {
        return create(12, number);
    }

    public static VoteMsg createGuardProtectMessage(int number) {
        return create(13, number);
    }

    public static VoteMsg createVoteKillMessage(int number) {
        return create(15, number);
    }

    public static VoteMsg createToRunForSheriffMessage(int join) {
        return create(26, join);
    }

    public static VoteMsg createRunForSheriffVoteToMessage(int number) {
        return create(31, number);
    }

    public static VoteMsg createSheriffHandleBadgeVoteToMessage(int number) {
        return create(33, number);
    }

    public static VoteMsg createWolfSuicideMessage() {
        return create(36, 0);
    }

    public static VoteMsg createGameReadyMessage(int number) {
        return create(39, number);
    }

    public static VoteMsg createBlackMarketeerVoteToMessage(int number, String gift) {
        VoteMsg msg = create(54, number);
        msg.gift = gift;
        return msg;
    }

    public static VoteMsg createPrivateRoomPrepareMessage(boolean prepare) {
        return create(100, prepare ? 1 : 0);
    }

    public static VoteMsg createPrivateRoomStartGameMessage() {
        return create(102, 0);
    }

    public static VoteMsg createPrivateRoomDeleteMessage() {
        return create(105, 0);
    }

    public static VoteMsg createPrivateRoomExitMessage() {
        return create(112, 0);
    }
}
