/*
 * Robolectric UI tests that drive the app through a shared phone helper and a fake game server.
 * Each test first calls home with a phone number, then taps views by id name, pushes JSON frames
 * down the app's websocket paths and reads back the frames the app sent. Small helpers (tapArea,
 * push, last, createPrivateRoom) are used across tests. Results are checked through the latest
 * toast, on-screen texts, the current activity and the room id held by the WerewolfWebSocket
 * singleton.
 */
package qsbk.app.werewolf.jobs;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import qsbk.app.werewolf.R;
import qsbk.app.werewolf.start.Phone;
import qsbk.app.werewolf.ui.MainActivity;
import qsbk.app.werewolf.ui.room.PrivateRoomFragment;
import qsbk.app.werewolf.ui.room.RoomActivity;
import qsbk.app.werewolf.ui.room.RoomFragment;
import qsbk.app.werewolf.utils.WerewolfWebSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J25-J32, J36: watching, private rooms, invites, sharing, group match, ranked match, rank lists and recharge. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoomsJobsTest extends RoundPlay {

    /** Scrolls the home list to the area card with that name and taps the card. */
    private Phone tapArea(String name) {
        // Visits adapter positions one at a time, because a RecyclerView only has child views for
        // what is laid out; scrolling to each position and settling makes that card a child that
        // can be searched for the text.
        RecyclerView list = (RecyclerView) phone.find("game_items");
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            phone.settle(200);
            for (int j = 0; j < list.getChildCount(); j++) {
                if (Phone.withText(list.getChildAt(j), name) != null) {
                    list.getChildAt(j).performClick();
                    // Returns the phone after a one-second settle so callers can chain a tap on
                    // the screen the card opens.
                    return phone.settle(1000);
                }
            }
        }
        // Reached only after every adapter position has been scrolled to and no attached child
        // carried the name.
        throw new IllegalArgumentException("no area " + name);
    }

    private String toast() {
        // Gives the most recently shown toast, which may come from an earlier step if the last
        // action raised none.
        return ShadowToast.getTextOfLatestToast();
    }

    private String text(String idName) {
        // Casts without a check: a missing view or a view that is not a TextView makes this throw
        // rather than return.
        return ((TextView) phone.find(idName)).getText().toString();
    }

    /** Lets half a second of real time pass, for what must not happen. */
    private Phone await() {
        // Ten rounds of a 50 ms pause and a 50 ms settle give about half a second of wall time.
        // Tests use it where they assert that something did not happen, which a condition wait
        // cannot prove.
        for (int i = 0; i < 10; i++) {
            pause(50);
            phone.settle(50);
        }
        return phone;
    }

    /** Sends a frame as the game's server does, once the app's socket to that path is open. */
    private void push(String path, String frame) {
        // Retries until the push count is positive, so a frame sent before the app has connected
        // is not lost; the await then lets the UI handle it.
        until(() -> server.push(path, frame) > 0);
        await();
    }

    private boolean at(Class<?> screen) {
        // Uses isInstance, so subclasses match and a null activity gives false.
        return screen.isInstance(phone.activity());
    }

    private boolean shows(String idName, String value) {
        View view = phone.find(idName);
        // The instanceof test makes this false for a missing or non-text view instead of throwing,
        // so it can sit inside a wait loop.
        return view instanceof TextView && value.contentEquals(((TextView) view).getText());
    }

    private String last(String pathPrefix) {
        List<String> frames = server.received(pathPrefix);
        // Gives an empty string when nothing arrived, so contains checks on it are false rather
        // than failing on an empty list.
        return frames.isEmpty() ? "" : frames.get(frames.size() - 1);
    }

    /** Creates a private room from the home area card; answers its id once the lobby is open. */
    private int createPrivateRoom() {
        tapArea("私房").tap("create_btn");
        // Waits for both the activity and the prepare button, since the activity can exist before
        // the lobby view is inflated.
        until(() -> at(RoomActivity.class) && phone.find("prepare_btn") != null);
        assertTrue(((RoomActivity) phone.activity()).getSupportFragmentManager().getFragments().get(0) instanceof PrivateRoomFragment);
        // The room id comes from the socket singleton, not from any text on screen.
        return WerewolfWebSocket.getInstance().getRoomId();
    }

    private static String user(long uid, String name, boolean you, boolean master, int prepare) {
        // Values are pasted in without escaping, so names must not contain quotes. For example
        // user(10002, "A", false, false, 1) gives
        // {"uid":10002,"name":"A","avatar":"u10002.png","isYou":false,"master":false,"prepare":1}.
        return "{\"uid\":" + uid + ",\"name\":\"" + name + "\",\"avatar\":\"u" + uid + ".png\",\"isYou\":" + you
                + ",\"master\":" + master + ",\"prepare\":" + prepare + "}";
    }

    private int rankRows() {
        View list = phone.find("rank_user_rv");
        // -1 means the list is not on screen, which keeps it apart from an empty list and lets
        // waits compare counts before the screen opens.
        return list == null ? -1 : ((RecyclerView) list).getAdapter().getItemCount();
    }


    @Test
    public void j25WatchAGameAndSendAComment() {
        home("13800000021");
        phone.tap("home_watch").focus();
        assertEquals("巅峰观战", text("tv_message"));
        RecyclerView games = (RecyclerView) phone.find("game_container");
        // The watch list must show four games; the rebinding below uses the last of them, position
        // 3.
        assertEquals(4, games.getAdapter().getItemCount());
        // The first row (five players) bound again to the last game (one player) shows none of its avatars.
        games.getAdapter().bindViewHolder(games.getChildViewHolder(games.getChildAt(0)), 3);
        assertFalse("fifth avatar", games.getChildAt(0).findViewById(R.id.avatar5).isShown());
        // Input with a letter is rejected with a toast; the number 999 reaches the lookup and gets
        // the not-found toast.
        phone.type("enter_room_id", "12a").tap("enter_action");
        assertEquals("请检查输入的房间号是否正确", toast());
        phone.type("enter_room_id", "999").tap("enter_action");
        assertEquals("房间不存在", toast());

        phone.type("enter_room_id", "200101").tap("enter_action");
        until(() -> shows("tv_room", "9人标准局 200101"));
        assertEquals("9人标准局 200101", text("tv_room"));
        // The frame with count 7 must show up as the watcher count.
        push("/join/200101", "{\"type\":30}");
        push("/join/200101", "{\"type\":51,\"count\":7}");
        assertEquals("7", text("tv_watcher_count"));
        assertEquals("发弹幕", text("btn_done"));

        // A comment of only spaces counts as empty and is refused.
        phone.tap("btn_done").keyboard().type("comment", "  ").tap("send");
        assertEquals("发言内容不能为空", toast());
        phone.type("comment", "好样的").tap("send").keyboard();
        until(() -> last("/join/200101").contains("好样的"));
        // The sent frame must match exactly, with type 49 and the typed text as message.
        assertEquals("{\"type\":49,\"message\":\"好样的\"}", last("/join/200101"));
        // The comment box is gone once the comment is sent.
        assertNull(phone.find("ll_comment"));
    }

    @Test
    public void j26CreateOrJoinAPrivateRoom() {
        home("13800000022");
        int room = createPrivateRoom();
        long me = qsbk.app.werewolf.utils.AccountManager.getInstance().getUserId();
        // The id must have at least six digits; the keypad entry below types its digits and clears
        // six of them.
        assertTrue(room >= 100000);
        // The second user has only uid and name, so the lobby must cope with a user that has no
        // avatar or flags.
        push("/join_personal/" + room, "{\"type\":95,\"size\":9,\"roomId\":" + room + ",\"template\":{\"avatar\":\"/_stub/img/$\"},\"creator\":"
                + user(me, "私房主", true, true, 1) + ",\"users\":[" + user(me, "私房主", true, true, 1) + ",{\"uid\":10009,\"name\":\"无头像\"}]}");
        // The title is built from the creator's name plus the room id.
        assertEquals("私房主的房间 房间号：" + room, text("tv_room"));
        phone.tap("iv_close").tap("btn_vote");
        until(() -> at(MainActivity.class));

        tapArea("私房").tap("join_btn");
        // Picks a code that cannot equal the room id: 654321 when the room is 123456, otherwise
        // 123456.
        String wrong = room == 123456 ? "654321" : "123456";
        for (char c : wrong.toCharArray()) {
            phone.tapText(String.valueOf(c));
        }
        await();
        // A wrong code must keep the app on the home screen.
        assertTrue(phone.activity() instanceof MainActivity);
        // Six deletes clear the six digits typed before.
        phone.tapText("删除").tapText("删除").tapText("删除").tapText("删除").tapText("删除").tapText("删除");
        for (char c : String.valueOf(room).toCharArray()) {
            phone.tapText(String.valueOf(c));
        }
        until(() -> at(RoomActivity.class));
        assertEquals(room, WerewolfWebSocket.getInstance().getRoomId());
    }

    @Test
    public void j27PrivateRoomLobby() {
        home("13800000023");
        int room = createPrivateRoom();
        long me = qsbk.app.werewolf.utils.AccountManager.getInstance().getUserId();
        String path = "/join_personal/" + room;
        push(path, "{\"type\":95,\"size\":9,\"roomId\":" + room + ",\"template\":{\"avatar\":\"/_stub/img/$\"},\"creator\":"
                + user(me, "房主甲", true, true, 1) + ",\"users\":[" + user(me, "房主甲", true, true, 1) + ","
                + user(10002, "预言家小白", false, false, 1) + "]}");
        assertEquals("创建房间", text("tv_title"));
        assertEquals("开始游戏", text("prepare_btn"));
        // As creator, the button reads start and is shown selected.
        assertTrue(phone.find("prepare_btn").isSelected());
        // The voice engine must have joined a channel named after the room id.
        assertEquals(String.valueOf(room), com.youme.voiceengine.api.getRoomId());

        push(path, "{\"type\":96,\"user\":" + user(10003, "女巫的药", false, false, 0) + "}");
        push(path, "{\"type\":104,\"version\":\"b\"}");
        // Version "b" must be shown as this list of roles.
        assertEquals("预言家 女巫 守卫", text("tv_version"));
        RecyclerView seats = (RecyclerView) phone.find("match_players");
        int avatar = phone.activity().getResources().getIdentifier("avatar", "id", phone.activity().getPackageName());
        // Waits for the avatars to load, then tells seats apart by the colour of each avatar's
        // middle pixel, as read by middle: seat 3 is labelled the invite seat, seat 4 the empty
        // seat.
        until(() -> middle(seats.getChildAt(3).findViewById(avatar)) == 0xff43a047 && middle(seats.getChildAt(4).findViewById(avatar)) == 0xff616161);
        // Compares hex strings so a failure shows a readable colour value.
        assertEquals("invite seat", "ff43a047", Integer.toHexString(middle(seats.getChildAt(3).findViewById(avatar))));
        assertEquals("empty seat", "ff616161", Integer.toHexString(middle(seats.getChildAt(4).findViewById(avatar))));

        View voice = phone.find("voice_btn");
        long now = android.os.SystemClock.uptimeMillis();
        // Holding the voice button must unmute the microphone; after release and a settle it is
        // muted again.
        voice.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertFalse(com.youme.voiceengine.api.getMicrophoneMute());
        voice.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        phone.settle(1000);
        assertTrue(com.youme.voiceengine.api.getMicrophoneMute());

        // Seat 1 holds user 10002; tapping its action view asks for a kick confirmation.
        seats.getChildAt(1).findViewById(phone.activity().getResources().getIdentifier("action", "id", phone.activity().getPackageName())).performClick();
        phone.settle(1000);
        assertTrue(phone.texts().contains("确认将Ta踢出房间吗？"));
        phone.tap("btn_vote");
        until(() -> last(path).contains("\"type\":98"));
        assertEquals("{\"type\":98,\"uid\":10002}", last(path));
        // Type 97 removes 10002 and type 101 marks 10003 ready, before the start is tapped.
        push(path, "{\"type\":97,\"uid\":10002}");
        push(path, "{\"type\":101,\"uid\":10003,\"prepare\":1}");

        phone.tap("prepare_btn");
        until(() -> last(path).contains("\"type\":102"));
        assertTrue(last(path).contains("\"type\":102"));
        // A type 109 frame with count 3 must bring up a countdown view.
        push(path, "{\"type\":109,\"count\":3}");
        assertNotNull(phone.find("tv_count_down"));
        StringBuilder seats9 = new StringBuilder();
        // Builds nine seats: seat 1 is this user with isYou true; seat i otherwise gets uid 20000
        // + i, so seat 2 gives {"number":2,"uid":20002,"name":"p2","isYou":false}.
        for (int i = 1; i <= 9; i++) {
            seats9.append(i > 1 ? "," : "").append("{\"number\":").append(i).append(",\"uid\":").append(i == 1 ? me : 20000 + i)
                    .append(",\"name\":\"p").append(i).append("\",\"isYou\":").append(i == 1).append("}");
        }
        // This frame must swap the lobby fragment for the game fragment.
        push(path, "{\"type\":52,\"scene\":\"n\",\"day\":1,\"status\":\"\",\"area\":\"C\",\"users\":[" + seats9 + "]}");
        until(() -> ((RoomActivity) phone.activity()).getSupportFragmentManager().getFragments().get(0) instanceof RoomFragment);
        assertTrue(((RoomActivity) phone.activity()).getSupportFragmentManager().getFragments().get(0) instanceof RoomFragment);
    }

    @Test
    public void j28InviteFriendsAndReceiveAnInvite() {
        home("13800000027");
        int room = createPrivateRoom();
        long me = qsbk.app.werewolf.utils.AccountManager.getInstance().getUserId();
        push("/join_personal/" + room, "{\"type\":95,\"size\":9,\"roomId\":" + room + ",\"creator\":" + user(me, "邀请者", true, true, 1)
                + ",\"users\":[" + user(me, "邀请者", true, true, 1) + "]}");
        ((RecyclerView) phone.find("match_players")).getChildAt(1).performClick();
        until(() -> at(qsbk.app.werewolf.ui.friend.select.SelectFriendActivity.class));
        assertTrue(phone.activity() instanceof qsbk.app.werewolf.ui.friend.select.SelectFriendActivity);
        phone.tap("confirm_btn");
        // Confirming with nobody selected only gives a toast.
        assertEquals("请先选中好友，再点击邀请", toast());
        phone.tap("tab_follow");
        // Waits until the follow tab's friends are listed before tapping them.
        until(() -> Phone.withText(phone.activity().getWindow().getDecorView(), "预言家小白  LV7") != null);
        phone.tapText("月下狼影  LV12", 500);
        phone.tapText("预言家小白  LV7", 500);
        assertEquals("已选:2", text("tv_select_number"));
        phone.tap("confirm_btn");
        until(() -> at(RoomActivity.class));
        assertTrue(phone.activity() instanceof RoomActivity);
        assertEquals("已发送邀请，请耐心等待玩家进房", toast());
        // Each selected friend needs its own invite record, with the room id sent as a string.
        assertTrue(records().contains("\"from\":" + me + ",\"to\":10001,\"room_id\":\"" + room + "\""));
        assertTrue(records().contains("\"from\":" + me + ",\"to\":10002,\"room_id\":\"" + room + "\""));

        phone.tap("iv_close").tap("btn_vote");
        until(() -> at(MainActivity.class));
        // A user_invite push received on the home screen must show a join prompt; accepting it
        // enters room 345678.
        pushed("{\"action\":\"user_invite\",\"name\":\"月下狼影\",\"content_id\":345678,\"game_type\":\"C\"}");
        see("月下狼影邀请你加入：私房");
        phone.tapText("加入");
        until(() -> at(RoomActivity.class));
        assertTrue(phone.activity() instanceof RoomActivity);
        assertEquals(345678, WerewolfWebSocket.getInstance().getRoomId());
    }

    @Test
    public void j29ShareAPrivateRoomAndTheApp() {
        home("13800000024");
        int room = createPrivateRoom();
        long me = qsbk.app.werewolf.utils.AccountManager.getInstance().getUserId();
        phone.tap("share_btn");
        assertTrue(phone.activity() instanceof qsbk.app.werewolf.ui.share.ShareActivity);
        phone.tapText("微信");
        // Index 1 of the last share holds the title and index 4 the link; the link carries this
        // user's id and the room id.
        String[] shared = com.thirdparty.sns.SnsShare.lastShare;
        assertEquals("来我的私房玩狼人杀", shared[1]);
        assertEquals("http://devhost.example:46663/werewolf/web/share?uid=" + me + "&room_id=" + room + "&pkgname=qsbk.app.werewolf", shared[4]);
        assertEquals("分享成功", toast());
        // After sharing, the app is back in the room.
        assertTrue(phone.activity() instanceof RoomActivity);

        phone.tap("iv_close").tap("btn_vote");
        until(() -> at(MainActivity.class));
        // Sharing the app from settings uses a different title and link from the room share.
        phone.tap("setting").tap("share").tapText("QQ");
        shared = com.thirdparty.sns.SnsShare.lastShare;
        assertEquals("3", shared[0]);
        assertEquals("一起来玩狼人杀", shared[1]);
        assertEquals("https://static.service.example/download.html", shared[4]);
    }

    @Test
    public void j30GroupMatch() {
        home("13800000025");
        long me = qsbk.app.werewolf.utils.AccountManager.getInstance().getUserId();
        tapArea("欢乐组队");
        // This area opens the entry screen that offers the two team sizes.
        assertTrue(phone.activity() instanceof qsbk.app.werewolf.ui.room.RoomEntryActivity);
        assertTrue(phone.texts().contains("6人欢乐局") && phone.texts().contains("9人欢乐局"));
        phone.tap("join_btn");
        until(() -> last("/access").contains("\"type\":1012"));
        // Joining must send type 1012 for area A.
        assertTrue(last("/access").contains("\"type\":1012") && last("/access").contains("\"area\":\"A\""));
        push("/access", "{\"type\":1015,\"size\":2,\"roomId\":7001,\"users\":[" + user(me, "组队队长", true, true, 1) + ","
                + user(10002, "预言家小白", false, false, 0) + "]}");
        until(() -> phone.find("start_btn") != null);
        assertEquals("开始匹配", text("start_btn"));
        // Once the team exists, the join button becomes push-to-talk.
        assertEquals("按住说话", text("join_btn"));
        phone.tap("start_btn");
        await();
        // With the second member not ready, tapping start must send no 1021 frame.
        assertFalse(last("/access").contains("1021"));
        push("/access", "{\"type\":1020,\"uid\":10002,\"prepare\":1}");
        phone.tap("start_btn");
        until(() -> last("/access").contains("1021"));
        // After type 1020 marks 10002 ready, start sends exactly this frame.
        assertEquals("{\"type\":1021,\"area\":\"A\"}", last("/access"));
        push("/access", "{\"type\":1022}");
        until(() -> at(RoomActivity.class));
        assertTrue(phone.activity() instanceof RoomActivity);
        // The room screen reached through type 1022 must know it came from a group match.
        assertTrue(((RoomActivity) phone.activity()).isFromGroupMatch());
    }



    @Test
    public void j31RankedMatchEntry() {
        home("13800000001");
        // Seeds the saved rank info before the area opens, so the first screen shows the closed
        // state.
        qsbk.app.core.utils.PreferenceUtils.instance().putString("rank_info", "{\"open\":0,\"ts\":86400,\"cups\":[1,2,-1]}");
        tapArea("排位赛");
        assertEquals("休息一下", text("start_rank_btn_desc"));
        phone.tap("start_rank_btn");
        // While closed, tapping start shows the daily-limit toast instead of starting.
        assertEquals("排位赛每日上限3局，明日再战", toast());
        phone.focus();
        RecyclerView top = (RecyclerView) phone.find("rank_simple_user_rv");
        // After focus the screen must switch to the open state and list three top players.
        until(() -> shows("start_rank_btn_desc", "开始排位") && top.getAdapter().getItemCount() == 3);
        assertEquals("离结束还有", text("rank_time_tip"));
        assertEquals("开始排位", text("start_rank_btn_desc"));
        assertEquals("+3", text("rank_result1"));
        assertEquals("-1", text("rank_result2"));
        // The third result slot must be empty after the refresh.
        assertEquals("yesterday's third result is gone", "", text("rank_result3"));
        assertEquals(3, top.getAdapter().getItemCount());
        assertTrue(phone.texts().contains("月下狼影"));
        phone.tap("start_rank_btn");
        until(() -> at(RoomActivity.class));
        assertTrue(phone.activity() instanceof RoomActivity);
    }

    @Test
    public void j32RankLists() {
        home("13800000002");
        tapArea("排位赛");
        phone.tap("rank_btn");
        // Each tab and the last-week button must show a list of a different size: 4, 3, 2, then 1
        // row.
        until(() -> rankRows() == 4);
        assertTrue(phone.texts().contains("排行榜"));
        assertEquals(4, rankRows());
        phone.tap("tab_month_rank");
        until(() -> rankRows() == 3);
        assertEquals(3, rankRows());
        phone.tap("tab_season_rank");
        until(() -> rankRows() == 2);
        assertEquals(2, rankRows());
        phone.tap("last_week_rank_btn");
        until(() -> rankRows() == 1);
        assertEquals(1, rankRows());
        assertTrue(phone.texts().contains("132"));
        phone.back();
        // Going back must return to a screen that has the last-rank layout.
        assertNotNull(phone.find("last_rank_layout"));
    }

    @Test
    public void j36RechargeEndsUnpaid() {
        home("13800000026");
        // Opens the pay screen directly with payType 1, without going through any menu.
        phone.open(new android.content.Intent(phone.activity(), qsbk.app.werewolf.ui.pay.PayActivity.class).putExtra("payType", 1));
        until(() -> shows("tv_balance", "账户余额： 88") && phone.texts().contains("￥98.0"));
        assertEquals("账户余额： 88", text("tv_balance"));
        assertTrue(phone.texts().contains("￥6.0") && phone.texts().contains("￥98.0") && phone.texts().contains("+30"));
        phone.tap("ll_pay");
        // Tapping the first option must describe the 6.0 price and 60 diamonds.
        assertEquals("6.0元购买60钻石，请选择支付方式", text("tv_pay_desc"));
        phone.tap("tv_choice_zfb");
        until(() -> "支付已取消".equals(toast()));
        assertEquals("支付已取消", toast());
        phone.tap("ll_pay").tap("tv_choice_wx");
        until(() -> "微信支付未完成".equals(toast()));
        assertEquals("微信支付未完成", toast());
        // Neither payment route may change the balance or send a set_processing record.
        assertEquals("账户余额： 88", text("tv_balance"));
        assertFalse(records().contains("set_processing"));
    }
}
