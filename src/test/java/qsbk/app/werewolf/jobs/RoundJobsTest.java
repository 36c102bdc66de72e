/*
 * Drives the app through choosing an area, matching and in-game rounds under Robolectric, with the
 * test itself playing the game's server. Each step pushes a JSON frame through RoundPlay's
 * roomFrame or match, which pause and settle afterwards, so the frames reach the app in the order
 * written. Each step then checks the screen, a toast, or the frames the app sent back. Every found
 * or play call takes a fresh number from newRoom, and the room-socket path that sent and roomFrame
 * use is built from it.
 */
package qsbk.app.werewolf.jobs;

import android.Manifest;
import android.view.View;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import qsbk.app.werewolf.start.Phone;
import qsbk.app.werewolf.ui.MainActivity;
import qsbk.app.werewolf.ui.room.MatchFragment;
import qsbk.app.werewolf.ui.room.RoomActivity;
import qsbk.app.werewolf.utils.AccountManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J15-J24: choosing an area, the match, and rounds played on frames pushed as the game's server sends them. */
public class RoundJobsTest extends RoundPlay {

    /** The floating window that the room leaves on the desktop while in the background: an app icon drawn over other apps. */
    private static View flowWindow() {
        // WindowManagerGlobal's private mViews list is read by reflection because a window added
        // straight to the window manager belongs to no activity. The first ImageView whose layout
        // params have type TYPE_APPLICATION_OVERLAY counts as the floating window, and null means
        // none is up.
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            java.lang.reflect.Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            for (Object v : (java.util.List<?>) views.get(global.getMethod("getInstance").invoke(null))) {
                if (v instanceof android.widget.ImageView && ((View) v).getLayoutParams() instanceof android.view.WindowManager.LayoutParams
                        && ((android.view.WindowManager.LayoutParams) ((View) v).getLayoutParams()).type == android.view.WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                    return (View) v;
                }
            }
            return null;
        } catch (ReflectiveOperationException e) {
            // A reflection failure fails the test as an assertion, so the test methods need not
            // declare a checked exception.
            throw new AssertionError(e);
        }
    }

    @Test
    public void j15ChoosingAnAreaChecksTheLevelThenOpensTheMatch() {
        home("13800000003");
        // For account 13800000003 this row only toasts the level-lock text, and home stays in
        // front.
        tapRow("game_items", "game_area", "标准组队");
        toast("5级或通过新手测试解锁");
        assertTrue(phone.activity() instanceof MainActivity);

        // Camera and microphone taken away in the settings: the prompt comes first, the room opens once they are granted.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        tapRow("game_items", "game_area", "9人标准局");
        assertTrue(phone.activity() instanceof MainActivity);
        // Granting the pending request does not open the room by itself, so the same row is tapped
        // a second time before RoomActivity is expected.
        phone.answerPermissions(true);
        tapRow("game_items", "game_area", "9人标准局");
        assertTrue(phone.activity() instanceof RoomActivity);
        see("9人标准局");
        see("正在寻找玩家");
        // A null key checks only the frame type, so this passes as soon as any type 1001 frame
        // went to /access.
        assertTrue(sent("/access", 1001, null, 0));
    }

    @Test
    public void j16RandomMatchThenReadyCheckThenGameStart() {
        home("13800000002");
        tapRow("game_items", "game_area", "12人标准局");
        see("预计等待");
        match(1028, "\"count\":25");
        see("预计等待25秒");
        // The latest /access frame is checked because frames accumulate across taps; this row must
        // have sent area S.
        assertTrue(sent("/access", 1001, null, 0) && server.received("/access").get(server.received("/access").size() - 1).contains("\"area\":\"S\""));

        // First room: I get ready but somebody does not; the ready check times out and I am searching again.
        newRoom();
        match(1004, "\"roomId\":" + room + ",\"size\":9,\"area\":\"N\"");
        // Only my own seat, 4, is filled here, unlike seated(), which fills all nine.
        roomFrame(1, "\"number\":4,\"isYou\":true,\"user\":{\"uid\":" + AccountManager.getInstance().getUserId() + ",\"name\":\"me\",\"avatar\":\"\"}");
        roomFrame(35, "\"count\":15");
        see("准备");
        phone.tap("match_btn");
        assertTrue(sent(39, 0));
        roomFrame(37, "\"number\":4");
        see("游戏即将开始");
        // After the type 37 frame for seat 4, one of the nine seats counts as ready.
        see("1/9");
        // The start count is taken before the type 34 frame, so the wait below can only end on a
        // new 1001 frame and not on the one sent when the area was chosen.
        int before = starts();
        roomFrame(34, "");
        phone.settle(1500);
        see("正在寻找玩家");
        until(() -> starts() > before);
        assertTrue(starts() > before);

        // Second room: everyone is ready and the game starts on the room screen.
        found(2, "V");
        assertTrue(roomFragment() != null);
        assertNotNull(phone.find("list_players_left"));
    }

    @Test
    public void j17MyRoleAndTheBoard() throws Exception {
        play(5, "S");
        see("你的身份");
        // The expected skill text is read from key S of the roles JSON that the server side
        // serves, so the check follows that data file.
        see("技能：" + JsonParser.parseReader(new java.io.InputStreamReader(new java.io.FileInputStream("stubs/server/data/roles.json"), "UTF-8"))
                .getAsJsonObject().getAsJsonObject("S").get("skill").getAsString());
        see("9人标准局 " + room);
        assertEquals("5", seatText(5, "tv_number"));
        // Eleven seconds is past the count of 10 carried by the role frame; after that the role
        // panel is gone, and tapping my own seat brings it back.
        phone.settle(11000);
        assertFalse(phone.texts().contains("你的身份"));
        seat(5);
        see("你的身份");
    }

    @Test
    public void j18NightActionsOfSeerWolfWitchAndGuardInFourGames() {
        play(5, "S");
        night(1);
        // After this frame, seat 3 offers the check action and my seat 5 offers none. Tapping 5
        // only toasts; tapping 3 sends type 11 with number 3.
        roomFrame(21, "\"count\":15");
        assertEquals("查验", seatText(3, "tv_action"));
        assertEquals("", seatText(5, "tv_action"));
        seat(5);
        toast("不能查验自己哦~");
        seat(3);
        assertTrue(sent(11, 3));
        roomFrame(16, "\"number\":3,\"wolf\":true,\"count\":5");
        see("查验");
        assertNotNull(phone.find("tv_message"));

        // Next game, as a wolf.
        again(5, "W");
        night(1);
        roomFrame(20, "\"count\":30");
        assertEquals("猎杀", seatText(7, "tv_action"));
        seat(7);
        assertTrue(sent(8, 7));
        roomFrame(19, "\"from\":2,\"number\":7");
        // Seat 2's pick of seat 7 is shown as text on seat 2, and seat 7 shows the wolf skin.
        assertEquals("杀7", seatText(2, "text"));
        assertTrue(seatShows(7, "ll_wolfskin"));
        roomFrame(29, "\"number\":7,\"count\":5");

        // again sends a type 28 frame with win 2 and taps the replay button, then seats me in a
        // new room with role D.
        again(5, "D");
        night(1);
        roomFrame(17, "\"number\":7,\"count\":10,\"content\":\"昨晚7号玩家被杀\"");
        see("女巫救人");
        // btn_vote sends type 9 carrying seat 7, the number named in the type 17 frame.
        phone.tap("btn_vote");
        assertTrue(sent(9, 7));
        roomFrame(18, "\"count\":15");
        seat(5);
        toast("不能毒杀自己哦~");
        seat(6);
        assertTrue(sent(10, 6));
        again(5, "G");
        night(1);
        roomFrame(53, "\"count\":15");
        seat(2);
        assertTrue(sent(13, 2));
        roomFrame(92, "\"number\":2,\"count\":5");
        // On the second night, seat 2, chosen on the first night, shows no action, and tapping it
        // only toasts.
        night(2);
        roomFrame(53, "\"count\":15");
        assertEquals("", seatText(2, "tv_action"));
        seat(2);
        toast("不能连续两晚守护同一人");
    }

    @Test
    public void j19DayDeathsSpeakingAndMoreTime() {
        play(5, "V");
        night(1);
        roomFrame(7, "\"day\":1,\"killed\":[3],\"count\":0");
        // Three seconds lets the death report come up before seat 3 is checked for the dead mark.
        phone.settle(3000);
        see("昨夜死亡");
        assertTrue(seatShows(3, "iv_dead"));
        roomFrame(113, "\"moreTimeCardCount\":2");
        // With no speaking frame yet, the more-time button only toasts a failure.
        phone.tap("btn_more_time");
        toast("非发言时间，使用加时卡失败！");

        roomFrame(14, "\"number\":4,\"next\":5,\"count\":60,\"content\":\"4号玩家发言\"");
        see("4号玩家发言");
        // While seat 4 speaks, the app reports start_pull to the records endpoint. When my own
        // turn comes, the end-speaking button shows.
        phone.settle(3500);
        assertTrue(records().contains("start_pull"));
        roomFrame(14, "\"number\":5,\"next\":6,\"count\":60,\"content\":\"5号玩家发言\"");
        phone.settle(3500);
        see("结束发言");
        phone.tap("btn_more_time");
        // The request carries my seat, 5. The reply's addedTime of 30 appears in the toast.
        assertTrue(sent(110, 5));
        roomFrame(111, "\"number\":5,\"next\":6,\"count\":90,\"addedTime\":30");
        assertTrue(ShadowToast.getTextOfLatestToast().contains("30"));
        // Ending my turn sends type 4; the number is not checked. The records then hold
        // start_push.
        phone.tap("btn_done");
        assertTrue(sent("/join/" + room, 4, null, 0));
        assertTrue(records().contains("start_push"));
    }

    @Test
    public void j20DayVoteTieAndReVote() {
        play(5, "V");
        night(1);
        roomFrame(7, "\"day\":1,\"killed\":[],\"count\":0");
        roomFrame(25, "\"count\":15");
        assertEquals("投票", seatText(3, "tv_action"));
        seat(3);
        assertTrue(sent(15, 3));
        // A second tap on seat 3 sends type 15 with number 0.
        seat(3);
        assertTrue(sent(15, 0));
        seat(2);
        roomFrame(27, "\"result\":[2,3],\"vote\":{\"5\":2,\"6\":3,\"7\":0},\"count\":10");
        see("投票结果");

        // The voted list names the tied seats 2 and 3. Seat 7 is refused, and seat 3 can be voted
        // again.
        roomFrame(25, "\"voted\":[2,3],\"count\":15");
        seat(7);
        toast("只能对平票玩家投票");
        seat(3);
        assertTrue(sent(15, 3));
        roomFrame(27, "\"result\":[3],\"vote\":{\"5\":3,\"6\":3,\"2\":3},\"count\":15");
        see("投票结果");
        // After 7.5 seconds the result panel has given way and seat 3 shows as dead.
        phone.settle(7500);
        assertTrue(seatShows(3, "iv_dead"));
    }

    @Test
    public void j21SheriffElectionOrderAndBadge() {
        play(5, "V");
        roomFrame(55, "\"count\":10");
        see("上警");
        phone.tap("btn_sheriff");
        // The run-for-sheriff tap sends type 26 with number 1.
        assertTrue(sent(26, 1));
        roomFrame(67, "\"participants\":[2,5],\"count\":0");
        roomFrame(57, "\"votes\":[2,5],\"participants\":[2,5],\"count\":10");
        seat(2);
        toast("你已参选，不能投票");
        roomFrame(59, "\"status\":2,\"number\":5,\"result\":[5],\"vote\":{\"1\":5,\"3\":2},\"count\":10");
        see("投票结果");
        phone.settle(7500);
        see("5号当选警长");
        assertTrue(seatShows(5, "iv_sheriff"));

        // With neighbours 4 and 6, the order text names 6. btn_done then sends type 56 with order
        // 1.
        roomFrame(70, "\"left\":4,\"right\":6,\"count\":10");
        see("从6号开始");
        phone.tap("btn_done");
        assertTrue(sent("/join/" + room, 56, "order", 1));

        night(2);
        roomFrame(7, "\"day\":2,\"killed\":[5],\"count\":0");
        phone.settle(3000);
        // After the type 62 frame I, killed on day 2, can pass the badge: seat 3 offers the
        // action, and the tap sends type 33 with number 3.
        roomFrame(62, "\"count\":10");
        assertEquals("移交", seatText(3, "tv_action"));
        seat(3);
        assertTrue(sent(33, 3));
        roomFrame(63, "\"from\":5,\"number\":3,\"count\":5,\"content\":\"5号将警徽移交给3号\"");
        see("5号将警徽移交给3号");
        assertTrue(seatShows(3, "iv_sheriff"));
    }

    @Test
    public void j22AWolfExplodesInTheDay() {
        play(5, "W");
        night(1);
        roomFrame(7, "\"day\":1,\"killed\":[],\"count\":0");
        // The explode control sits in the sign menu. Once the type 69 frame marks seat 5 dead, the
        // menu no longer holds it.
        phone.tap("control_show_sign");
        phone.tap("control_expose_self");
        assertTrue(sent("/join/" + room, 36, null, 0));
        roomFrame(69, "\"number\":5,\"count\":5,\"content\":\"5号玩家自爆\"");
        see("5号玩家自爆");
        assertTrue(seatShows(5, "iv_dead"));
        phone.tap("control_show_sign");
        assertNull(phone.find("control_expose_self"));
    }

    @Test
    public void j23GameOverReviewAndPlayAgain() {
        play(5, "V");
        night(1);
        roomFrame(74, "\"title\":\"第1夜\",\"msg\":\"3号玩家死亡\"");
        // My seat-5 row ends in 20, which shows as +20 after the three-second settle.
        roomFrame(28, "\"win\":0,\"result\":[[\"1\",\"W\",\"\",\"0\"],[\"2\",\"W\",\"\",\"0\"],[\"3\",\"S\",\"\",\"0\"],[\"5\",\"V\",\"\",\"20\"]]");
        phone.settle(3000);
        see("+20");
        phone.tap("btn_review");
        see("3号玩家死亡");
        see("再来一局");
        int before = starts();
        // On this screen btn_sheriff is the play-again button. It puts a MatchFragment in the
        // container and sends a new start frame.
        phone.tap("btn_sheriff");
        until(() -> starts() > before);
        assertTrue(((RoomActivity) phone.activity()).getSupportFragmentManager().findFragmentById(qsbk.app.werewolf.R.id.container) instanceof MatchFragment);
        assertTrue(starts() > before);
    }

    @Test
    public void j24LeaveQuitMidGameAndComeBack() {
        play(5, "V");
        night(1);
        // With overlay drawing allowed, going home sends type 43 and puts up the floating window.
        ShadowSettings.setCanDrawOverlays(true);
        phone.home();
        assertTrue(sent("/join/" + room, 43, null, 0));
        assertNotNull(flowWindow());
        roomFrame(14, "\"number\":5,\"next\":6,\"count\":60,\"content\":\"5号玩家发言\"");
        assertTrue(ShadowToast.getTextOfLatestToast().contains("轮到你发言啦"));
        // The number of frames already received is kept, so the search below looks only at frames
        // sent after reopening.
        int back = server.received("/join/" + room).size();
        phone.reopen();
        assertNull(flowWindow());
        assertTrue(server.received("/join/" + room).subList(back, server.received("/join/" + room).size()).toString().contains("\"type\":44"));
        // Once 10.5 seconds have passed on my speaking turn, the app has sent type 4 without any
        // tap.
        phone.settle(10500);
        assertTrue(sent("/join/" + room, 4, null, 0));
        // One back press only toasts, and the room stays.
        phone.back();
        toast("再按一次退出游戏...");
        assertTrue(phone.activity() instanceof RoomActivity);

        // The app dies mid-game; started again, it finds the room on the server and the room restores it.
        int left = room;
        // A new Phone launches the app cold, without leaving the room. The launch ends in
        // RoomActivity for the same room number.
        phone = new Phone();
        phone.launch().settle(6000);
        assertTrue(phone.activity() instanceof RoomActivity);
        see("9人标准局 " + left);
        String users = "";
        for (int i = 1; i <= 9; i++) {
            users += (i > 1 ? "," : "") + "{\"number\":" + i + ",\"isYou\":" + (i == 5) + ",\"role\":\"" + (i == 5 ? "V" : "") + "\",\"dead\":" + (i == 3)
                    + ",\"uid\":" + (20000 + i) + ",\"name\":\"玩家" + i + "\",\"avatar\":\"a" + i + ".png\",\"pull\":\"p" + i + "\"}";
        }
        // Type 52 carries all nine seats, with mine as 5 holding role V and seat 3 dead, plus day
        // 2. The room screen is rebuilt from these.
        roomFrame(52, "\"users\":[" + users + "],\"template\":{\"avatar\":\"http://devhost.example:46663/_stub/img/$\",\"pull\":\"rtmp://devhost.example/live/$\"},"
                + "\"scene\":\"d\",\"day\":2,\"status\":\"\",\"push\":\"rtmp://devhost.example/live/me\",\"moreTimeCardCount\":1");
        assertTrue(seatShows(3, "iv_dead"));
        see("第2天");
        // Two back presses in a row leave the room screen.
        phone.back();
        phone.back();
        assertFalse(phone.activity() instanceof RoomActivity);
    }
}
