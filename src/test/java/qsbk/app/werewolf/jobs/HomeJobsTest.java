package qsbk.app.werewolf.jobs;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.TabWidget;
import android.widget.TextView;

import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import qsbk.app.werewolf.AppTest;
import qsbk.app.werewolf.R;
import qsbk.app.werewolf.model.Question;
import qsbk.app.werewolf.start.Phone;
import qsbk.app.werewolf.ui.MainActivity;
import qsbk.app.werewolf.ui.common.ImageViewerActivity;
import qsbk.app.werewolf.ui.common.MoreTimeActivity;
import qsbk.app.werewolf.ui.history.HistoryDetailActivity;
import qsbk.app.werewolf.ui.question.QuestionAnswerActivity;
import qsbk.app.werewolf.ui.question.QuestionGuideActivity;
import qsbk.app.werewolf.ui.question.QuestionGuideMaskActivity;
import qsbk.app.werewolf.ui.question.QuestionManager;
import qsbk.app.werewolf.ui.room.RoomEntryActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home jobs J7-J14, J33, J34 and J40, each run as a person runs it against the stand-in servers. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {Phone.PlatformTabHost.class, Phone.PlatformTabSpec.class})
public class HomeJobsTest extends AppTest {

    /** Signs in with that number and closes the daily award, if it shows: ends on home. */
    private Phone home(String number) {
        // Polls up to six times 500 ms for the award; a player who gets none reaches home with
        // nothing to close.
        signedIn(number);
        for (int i = 0; i < 6 && phone.find("award_number") == null; i++) {
            phone.settle(500);
        }
        if (phone.find("award_number") != null) {
            phone.tap("confirm");
        }
        return phone;
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private String text(String id) {
        return ((TextView) phone.find(id)).getText().toString();
    }

    /** Taps the home tab at this position (0 info, 1 game, 2 friend). */
    private void tab(int position) {
        // Clicks the tab's own view, then allows 1.5 s for the tab's content to arrive.
        tabs().getChildTabViewAt(position).performClick();
        phone.settle(1500);
    }

    private TabWidget tabs() {
        return phone.activity().findViewById(android.R.id.tabs);
    }

    /** The badge on the home tab at this position, or null when it is hidden. */
    private String badge(int position) {
        // tv_tips is resolved by name through getIdentifier with a home view's resources; a badge
        // counts only while it is shown, so a hidden one gives null.
        TextView tips = tabs().getChildTabViewAt(position).findViewById(phone.find("home_header").getResources()
                .getIdentifier("tv_tips", "id", phone.activity().getPackageName()));
        return tips.isShown() ? tips.getText().toString() : null;
    }

    /** Taps the game area card that shows this name. */
    private void card(String name) {
        // Climbs from the view showing the name to the ancestor that is a direct child of the
        // RecyclerView, the card's item view, and clicks that.
        View view = Phone.withText(phone.find("game_items"), name);
        while (!(view.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            view = (View) view.getParent();
        }
        view.performClick();
        phone.settle(1500);
    }

    @Test
    public void j7HomeScreen() {
        home("13800000011");
        assertTrue(phone.activity() instanceof MainActivity);
        assertEquals("8", text("level"));
        assertEquals("1.2k", text("tv_diamond"));
        assertEquals("5", text("tv_cup"));
        String texts = phone.texts();
        assertTrue(texts, texts.contains("[game_area] 欢乐组队") && texts.contains("[game_area] 标准组队"));
        assertFalse(texts.contains("[game_open_tips]"));
        assertTrue(tabs().getChildTabViewAt(1).isSelected());

        // The diamond entry is not open yet and only toasts.
        phone.tap("diamond_layout");
        assertEquals("暂未开启", toast());

        // Follow pushes set the friend tab's badge: an unread count of 3 shows as 3, 120 is capped
        // as 99+, and opening the tab hides it.
        pushed("{\"action\":\"user_follow\",\"unread\":3}");
        assertEquals("3", badge(2));
        pushed("{\"action\":\"user_follow\",\"unread\":120}");
        assertEquals("99+", badge(2));
        tab(2);
        assertNull(badge(2));
    }

    @Test
    public void j8MoreTimeCardAward() {
        // This player gets the award on sign-in: one card, with a cap of three; after it is
        // closed, a cold launch goes straight home with no award, as it comes once a day.
        signedIn("13800000012");
        phone.settle(2500);
        assertTrue(phone.activity() instanceof MoreTimeActivity);
        assertEquals("恭喜您获得 1 张加时卡", text("award_number"));
        assertEquals("此奖励最多累积 3 张", text("max_number"));
        phone.tap("confirm");
        assertTrue(phone.activity() instanceof MainActivity);

        phone.launch().settle(5000);
        assertTrue(phone.activity() instanceof MainActivity);
        assertNull(phone.find("award_number"));
    }

    @Test
    public void j9InfoTab() {
        home("13800000002");
        phone.notice("欢迎来到狼人杀").notice("本周排位赛已开启").launch().settle(4000);
        assertTrue(phone.activity() instanceof MainActivity);
        assertEquals("2", badge(0));

        tab(0);
        String texts = phone.texts();
        assertTrue(texts, texts.contains("本周排位赛已开启") && texts.contains("欢迎来到狼人杀"));
        // The later notice is listed above the earlier one, and opening the tab clears both the
        // badge and the IM conversation's unread count.
        assertTrue(texts.indexOf("本周排位赛已开启") < texts.indexOf("欢迎来到狼人杀"));
        assertNull(badge(0));
        assertEquals(0, TIMManager.getInstance().getConversation(TIMConversationType.C2C, "werewolf_admin").getUnreadMessageNum());
    }

    @Test
    public void j10FriendsAndFollowers() {
        home("13800000001");
        tab(2);
        assertTrue(phone.texts().contains("预言家小白  LV7"));
        phone.tapText("关注");
        assertTrue(phone.texts().contains("预言家小白  LV7"));
        phone.tapText("粉丝");
        String texts = phone.texts();
        assertTrue(texts, texts.contains("预言家小白  LV7") && texts.contains("女巫的药  LV3"));

        phone.tapText("好友");
        // CLEAR_TOP with SINGLE_TOP hands the intent to the MainActivity already open instead of
        // stacking a second one; the test expects the friend tab and the second player's row to
        // show afterwards.
        Intent again = new Intent(phone.activity(), MainActivity.class).putExtra(MainActivity.TAB_TARGET_SELECT, MainActivity.TAB_FRIEND)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        phone.open(again);
        assertTrue(phone.texts().contains("女巫的药  LV3"));
    }

    @Test
    public void j11ProfileFollowAndUnfollow() {
        home("13800000001");
        tab(2);
        phone.tapText("粉丝");
        phone.tapText("女巫的药  LV3", 0);
        // A click right after the profile opens, with no settling, comes before any answer has
        // been let in; the test expects it neither to follow nor to toast.
        phone.find("btn_vote").performClick();
        phone.settle(1500);
        assertEquals("关注", text("btn_vote"));
        assertFalse("关注成功".equals(toast()));
        assertEquals("个人信息", text("tv_message"));
        assertEquals("玩家ID:10003", text("tv_user_id"));
        assertEquals("LV 3", text("tv_other_level"));
        assertEquals("3", text("tv_werewolf_win"));
        assertEquals("5", text("tv_human_win"));
        assertEquals("关注", text("btn_vote"));

        // Once loaded, the button toggles: following succeeds, and unfollowing first asks for
        // confirmation.
        phone.tap("btn_vote");
        assertEquals("关注成功", toast());
        assertEquals("已关注", text("btn_vote"));
        phone.tap("btn_vote");
        assertTrue(phone.texts().contains("确定取消关注ta?"));
        phone.tapText("确定");
        assertEquals("取消关注成功", toast());
        assertEquals("关注", text("btn_vote"));
    }

    @Test
    public void j12OwnProfileFromTheHeader() {
        // The own profile shows level and experience but no follow button, and back returns to
        // home's header.
        home("13800000002");
        phone.tap("avatar");
        assertEquals("个人信息", text("tv_message"));
        assertEquals("预言家小白", text("tv_name"));
        assertEquals("7", text("tv_level"));
        assertTrue(phone.find("experience_progress") != null);
        assertNull(phone.find("btn_vote"));
        assertTrue(phone.find("iv_back") != null);
        phone.back();
        assertNull(phone.find("tv_message"));
        assertEquals("7", text("level"));
    }

    @Test
    public void j13ReportAPlayer() {
        home("13800000001");
        tab(2);
        phone.tapText("粉丝");
        // On another player's profile the iv_back control opens the report panel; submitting with
        // no reason only toasts and keeps the panel.
        phone.tapText("女巫的药  LV3", 1500);
        phone.tap("iv_back");
        assertEquals("举报原因", text("tv_message"));
        phone.tap("btn_vote");
        assertEquals("请选择举报原因", toast());
        assertEquals("举报原因", text("tv_message"));

        phone.tap("report_cheat_tv").tap("report_abuse_iv").type("et_desc", "开局就骂人").tap("btn_vote");
        assertEquals("举报成功！", toast());
        assertNull(phone.find("tv_message"));
        String last = server.records().get(server.records().size() - 1);
        assertTrue(last, last.contains("\"uid\":\"10003\"") && last.contains("\"type\":\"3\"") && last.contains("开局就骂人"));
    }

    @Test
    public void j14AvatarFullScreen() {
        home("13800000001");
        tab(2);
        phone.tapText("预言家小白  LV7", 1500);
        phone.tap("avatar");
        assertTrue(phone.activity() instanceof ImageViewerActivity);
        assertTrue(phone.activity().getIntent().getStringExtra(ImageViewerActivity.IMAGE_URL).endsWith("/_stub/img/u10002.png"));
        // The expected middle colour comes from the file name's hashCode: each channel is 64 plus
        // seven bits of the hash (bits 0–6 red, 7–13 green, 14–20 blue), so every channel lies in
        // 64..191 even for a negative hash.
        int seed = "u10002.png".hashCode();
        int colour = Color.rgb(64 + (seed & 0x7f), 64 + ((seed >> 7) & 0x7f), 64 + ((seed >> 14) & 0x7f));
        // The image loads asynchronously, so until waits for the middle pixel; comparing hex
        // strings makes a mismatch readable.
        until(() -> phone.find("image").isShown() && middle(phone.find("image")) == colour);
        assertTrue(phone.find("image").isShown());
        assertEquals(Integer.toHexString(colour), Integer.toHexString(middle(phone.find("image"))));
        phone.tap("image").settle(1000);
        assertTrue(phone.activity() instanceof MainActivity);
    }

    @Test
    public void j33UpdateTheApp() {
        home("13800000001");
        // With nothing published, the update check reports up to date.
        phone.tap("setting").tap("check_upgrade");
        assertEquals("已是最新版本", toast());
        phone.back();

        server.publish("{\"url\": \"/_stub/apk/werewolf-2.0.0.apk\", \"version_code\": 2, \"intro\": \"新增排位赛\", \"force\": 1}");
        try {
            phone.tap("setting").tap("check_upgrade");
            // A forced update's cancel button reads exit, not cancel.
            assertEquals("新增排位赛", text("update_message"));
            assertEquals("退出", text("update_cancel"));
            File apk = new File(Environment.getExternalStorageDirectory(), "werewolf-2.0.0.apk");
            // Registered before the download so the app, on inspecting the downloaded file, finds
            // this app's package and signature.
            signedLikeThisApp(apk);
            phone.tap("update_confirm").settle(3000);
            assertEquals(256 * 1024, apk.length());
            Intent install = phone.outside().get(phone.outside().size() - 1);
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals(apk.getAbsolutePath(), install.getData().getPath());
        } finally {
            server.publish(null);
        }
    }

    @Test
    public void j34NewbieQuizAndAreaGuide() {
        // This player has not taken the quiz, so home first shows the quiz offer.
        home("13800000010");
        assertTrue(phone.activity() instanceof QuestionGuideActivity);
        assertEquals("欢迎来到狼人杀！先答几道题了解一下游戏规则吧", text("question_tip"));
        phone.tap("question_selection_2");
        assertTrue(phone.activity() instanceof QuestionAnswerActivity);
        phone.tap("confirm");
        assertEquals("请答题", toast());
        // For each of five questions, finds the stored question whose text begins the shown one
        // and taps every correct letter; the button reads next until the fifth, which reads done.
        for (int n = 0; n < 5; n++) {
            String asked = text("question");
            for (Question q : QuestionManager.getInstance().getNeedQuestions(100)) {
                if (asked.startsWith(q.question)) {
                    for (String letter : q.answer) {
                        phone.tap("choice_" + letter.toLowerCase() + "_layout");
                    }
                }
            }
            assertEquals(n == 4 ? "完成" : "下一题", text("confirm"));
            phone.tap("confirm");
        }
        phone.settle(1000);
        assertEquals("恭喜您通过了测试，您可以进入标准战区啦！", toast());
        assertTrue(phone.activity() instanceof QuestionGuideMaskActivity);
        assertEquals("SG", phone.activity().getIntent().getStringExtra(QuestionGuideMaskActivity.MASK_AREA));
        // The click ring must have had a width as it showed; the mask pixel at (1,1), drawn twice,
        // must match and be non-transparent.
        assertTrue("the click ring had a size as it showed", phone.activity().findViewById(R.id.click_effect).getWidth() > 0);
        int dimmed = pixel(phone.find("guide_mask"), 1, 1);
        assertEquals("the mask dims again on its next draw", Integer.toHexString(dimmed), Integer.toHexString(pixel(phone.find("guide_mask"), 1, 1)));
        assertTrue("the mask dims", Color.alpha(dimmed) > 0);
        // The highlighted area enters the standard area's room entry; back shows that area
        // unlocked, and a relaunch offers no quiz again.
        phone.tap("mask_click_area");
        assertTrue(phone.activity() instanceof RoomEntryActivity);
        phone.back();
        assertTrue(phone.texts().contains("[game_area] 标准组队"));
        assertFalse(phone.texts().contains("[game_open_tips]"));
        phone.launch().settle(4000);
        assertTrue(phone.activity() instanceof MainActivity);
        assertNull(phone.find("question_tip"));
    }

    @Test
    public void j40GameHistoryAndReplay() {
        home("13800000001");
        phone.tap("history");
        assertEquals("历史战绩", text("tv_message"));
        String texts = phone.texts();
        assertTrue(texts, texts.contains("2024-05-01 20:30  9人标准局  预言家  经验+20") && texts.contains("2024-05-02 21:10  12人标准局  村民"));
        phone.tapText("2024-05-01 20:30  9人标准局  预言家  经验+20");
        phone.settle(3000);
        assertTrue(phone.activity() instanceof HistoryDetailActivity);
        texts = phone.texts();
        assertTrue(texts, texts.contains("[tv_room] 9人标准局 300001") && texts.contains("第2天  1号玩家被放逐") && texts.contains("[tv_exp] +20"));
        for (int seat = 1; seat <= 9; seat++) {
            assertTrue(texts.contains("[tv_number] " + seat + "\n"));
        }
        assertNull(phone.find("network_tip"));
        phone.back();

        // For the second record the test expects the detail to show network_tip instead.
        phone.tap("history").tapText("2024-05-02 21:10  12人标准局  村民").settle(2000);
        assertTrue(phone.activity() instanceof HistoryDetailActivity);
        assertTrue(phone.find("network_tip") != null);
    }

    /** What the phone's package installer reads from a downloaded package: this app, signed with this app's key. */
    private void signedLikeThisApp(File apk) {
        // Gives the installed package the same signature as the archive and registers the archive
        // info for the file's path, so comparing the two finds a match; Signature takes the hex
        // text of its bytes.
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo archive = new PackageInfo();
        archive.packageName = RuntimeEnvironment.getApplication().getPackageName();
        archive.signatures = new Signature[]{new Signature("0102")};
        shadowOf(pm).getInternalMutablePackageInfo(archive.packageName).signatures = archive.signatures;
        shadowOf(pm).setPackageArchiveInfo(apk.getAbsolutePath(), archive);
    }

    @Test
    public void updateOptionalInTheBackgroundRefusedPackageAndForcedCancel() {
        home("13800000002");
        // An optional update, force 0, downloads into the app's external downloads folder.
        server.publish("{\"url\": \"/_stub/apk/werewolf-2.1.0.apk\", \"version_code\": 3, \"intro\": \"修复问题\", \"force\": 0}");
        try {
            File apk = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "werewolf-2.1.0.apk");
            signedLikeThisApp(apk);
            // Intents recorded so far, so the checks below count only those this test adds.
            int opened = phone.outside().size();
            phone.tap("setting").tap("check_upgrade");
            assertEquals("取消", text("update_cancel"));
            // Confirming closes the dialog at once while the download runs in the background;
            // afterwards exactly one install intent is added, for that file.
            phone.tap("update_confirm");
            assertNull(phone.find("update_message"));
            phone.settle(3000);
            assertEquals(256 * 1024, apk.length());
            assertEquals(opened + 1, phone.outside().size());
            assertEquals(apk.getAbsolutePath(), phone.outside().get(opened).getData().getPath());

            // No archive info is registered for this file; confirming still downloads, but the
            // test expects no install intent to be added.
            server.publish("{\"url\": \"/_stub/apk/other-app.apk\", \"version_code\": 3, \"intro\": \"修复问题\", \"force\": 1}");
            phone.back().tap("setting").tap("check_upgrade").tap("update_confirm").settle(3000);
            assertNull(phone.find("update_message"));
            assertEquals(opened + 1, phone.outside().size());

            // Cancelling a forced update is expected to leave home: the app is closed, finishing,
            // or on another screen.
            phone.back().tap("setting").tap("check_upgrade").tap("update_cancel");
            assertTrue(phone.activity() == null || phone.activity().isFinishing() || !(phone.activity() instanceof MainActivity));
        } finally {
            server.publish(null);
        }
    }

    /** Scoring: 20 for an exact answer, 10 for right but incomplete, 0 for any wrong pick; BACK asks before giving up. */
    @Test
    public void quizScoring() {
        home("13800000013");
        // Back on the quiz asks before giving up; answering no keeps the quiz open.
        phone.tap("question_selection_2").back();
        assertTrue(phone.texts().contains("每个账号只有一次答题机会，是否放弃答题？"));
        phone.tapText("否");
        assertTrue(phone.activity() instanceof QuestionAnswerActivity);
        // single and multi record whether a question of each kind has been seen. Each question
        // gets its first correct letter, and every one after the first of its kind also gets a
        // wrong letter, the first from A not in the answer (answer A,B gives C). So the first
        // single-answer question scores 20, the first multi-answer one 10 as incomplete, and the
        // rest 0, which is 30 in all.
        boolean single = false, multi = false;
        for (int n = 0; n < 5; n++) {
            String asked = text("question");
            for (Question q : QuestionManager.getInstance().getNeedQuestions(100)) {
                if (asked.startsWith(q.question)) {
                    String wrong = "A";
                    while (q.answer.contains(wrong)) {
                        wrong = String.valueOf((char) (wrong.charAt(0) + 1));
                    }
                    phone.tap("choice_" + q.answer.get(0).toLowerCase() + "_layout");
                    if (q.single ? single : multi) {
                        phone.tap("choice_" + wrong.toLowerCase() + "_layout");
                    }
                    single |= q.single;
                    multi |= !q.single;
                }
            }
            phone.tap("confirm");
        }
        phone.settle(1000);
        String last = server.records().get(server.records().size() - 1);
        // 30 fails the test: the failure toast shows and the guide mask points at area HG.
        assertTrue(last, last.contains("new_test") && last.contains("\"score\":\"30\""));
        assertEquals("很不幸您没能通过测试，请在欢乐水区畅玩吧！", toast());
        assertEquals("HG", phone.activity().getIntent().getStringExtra(QuestionGuideMaskActivity.MASK_AREA));
        phone.back();
        // After failing, the standard area stays locked and shows the level-or-quiz tip.
        assertTrue(phone.texts().contains("[game_open_tips] 5级或通过新手测试解锁"));
    }

    /** A seat in a group panel opens the profile without a fragment behind it; its report icon still reports. */
    @Test
    public void reportFromAGroupSeat() {
        home("13800000001");
        card("欢乐组队");
        int sent = server.received("/access").size();
        phone.tap("join_btn");
        for (int i = 0; i < 20 && server.received("/access").size() == sent; i++) {
            phone.settle(250);
        }
        server.push("/access", "{\"type\":1015,\"roomId\":5001,\"size\":2,\"users\":["
                + "{\"uid\":10001,\"name\":\"月下狼影\",\"avatar\":\"http://devhost.example:46663/_stub/img/u10001.png\",\"isYou\":true,\"master\":true},"
                + "{\"uid\":10003,\"name\":\"女巫的药\",\"avatar\":\"http://devhost.example:46663/_stub/img/u10003.png\",\"prepare\":1}]}");
        phone.settle(1500);
        ((android.support.v7.widget.RecyclerView) phone.find("recycler")).getChildAt(1).performClick();
        phone.settle(1500);
        assertEquals("玩家ID:10003", text("tv_user_id"));
        phone.tap("iv_back").tap("report_offline_iv").tap("btn_vote");
        assertEquals("举报成功！", toast());
        String last = server.records().get(server.records().size() - 1);
        assertTrue(last, last.contains("\"uid\":\"10003\"") && last.contains("\"type\":\"1\""));
    }
}
