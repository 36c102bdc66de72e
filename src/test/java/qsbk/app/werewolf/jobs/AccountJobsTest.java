package qsbk.app.werewolf.jobs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.facebook.drawee.view.SimpleDraweeView;
import com.thirdparty.sns.SnsAuth;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;

import javax.imageio.ImageIO;

import qsbk.app.core.model.User;
import qsbk.app.core.utils.PlayerManager;
import qsbk.app.core.utils.PreferenceUtils;
import qsbk.app.werewolf.AppTest;
import qsbk.app.werewolf.R;
import qsbk.app.werewolf.ui.MainActivity;
import qsbk.app.werewolf.ui.SplashActivity;
import qsbk.app.werewolf.ui.common.HostSettingActivity;
import qsbk.app.werewolf.ui.common.MoreTimeActivity;
import qsbk.app.werewolf.ui.login.EditAvatarAndNameActivity;
import qsbk.app.werewolf.ui.question.QuestionGuideActivity;
import qsbk.app.werewolf.ui.question.QuestionGuideMaskActivity;
import qsbk.app.werewolf.ui.share.ShareActivity;
import qsbk.app.werewolf.utils.AccountManager;
import qsbk.app.werewolf.utils.MusicSettings;
import qsbk.app.werewolf.utils.UrlConfig;
import qsbk.app.werewolf.utils.WerewolfUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account jobs (J2-J6, J35, J37-J39), each run as a person runs it against the stand-in servers.
 */
public class AccountJobsTest extends AppTest {

    /**
     * Waits through until, which runs up to 200 rounds of 50 ms wall time plus settling, then
     * asserts the class and reports the current screen's simple name, or no screen when none is
     * open, followed by its texts.
     */
    private void at(Class<? extends Activity> screen) {
        until(() -> screen.isInstance(phone.activity()));
        Activity now = phone.activity();
        assertTrue((now == null ? "no screen" : now.getClass().getSimpleName()) + "\n" + phone.texts(), screen.isInstance(now));
    }

    /**
     * The latest toast stays recorded until a newer one or ShadowToast.reset, so an assertion can
     * still see a toast left by an earlier step.
     */
    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Home, once the more-time award of the day (J8) and a new player's quiz offer (J34) are closed. */
    private void home() {
        // Gives the optional screens a second to appear; each check below closes one only when it
        // is the current activity, and at fails if home is still not reached.
        phone.settle(1000);
        if (phone.activity() instanceof MoreTimeActivity) {
            phone.tap("confirm");
        }
        if (phone.activity() instanceof QuestionGuideActivity) {
            phone.tap("question_selection_1");
        }
        if (phone.activity() instanceof QuestionGuideMaskActivity) {
            phone.back();
        }
        at(MainActivity.class);
    }

    private void loginForm() {
        grantCameraAndMicrophone();
        // Both permissions are granted before launch so the permission gate that j37 drives does
        // not come up, and four seconds let the splash settle on the login form.
        phone.launch().settle(4000);
    }

    /** Types digits on the login panel's own number pad. */
    private void keypad(String digits) {
        // Each digit is tapped by the text on its key, so the login panel's own key handling fills
        // the fields rather than setText.
        for (char c : digits.toCharArray()) {
            phone.tapText(String.valueOf(c));
        }
    }

    /** Number and SMS code on the open phone panel. */
    private void phoneLogin(String number) {
        phone.type("telephone_number", number).tap("get_verify_code");
        phone.type("verify_code_string", smsCode(number)).settle(3000);
    }

    /**
     * Depth-first, root first: returns the first view of the type that is shown, meaning it and
     * every ancestor are visible, else null; a hidden match is passed over, and its children
     * cannot match either.
     */
    private <V extends View> V view(View root, Class<V> type) {
        if (type.isInstance(root) && root.isShown()) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                V found = view(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private <V extends View> V view(Class<V> type) {
        // Searches from the activity's decor view, so a view in a separate dialog window is not
        // reached; a current activity is required.
        return view(phone.activity().getWindow().getDecorView(), type);
    }

    /**
     * Calls performClick on the found view with only 200 ms of settling between clicks, keeping
     * the taps close together; if the view is gone, the assertion prints the screen's texts.
     */
    private void tapQuickly(String idName, int times) {
        for (int i = 0; i < times; i++) {
            assertNotNull(phone.texts(), phone.find(idName));
            phone.find(idName).performClick();
            phone.settle(200);
        }
        phone.settle(1000);
    }

    @Test
    public void j2PhoneAndSmsLogin() {
        loginForm();
        phone.tap("phone_login");
        // Twelve digits, one more than a phone number has, so asking for a code must give the
        // length toast; the delete key then drops the last digit and leaves 13800000001.
        keypad("138000000011");
        phone.tap("get_verify_code");
        assertEquals("手机号长度不正确", toast());
        phone.tapText("删除");
        phone.tap("get_verify_code").settle(500);
        assertEquals("验证码已发送", toast());
        see("[verify_code_tip] 13800000001");
        String code = server.smsCode("13800000001");
        // Chooses a code that cannot equal the real one because its first digit differs: all zeros
        // when the real code starts with 9, otherwise all nines.
        keypad(code.startsWith("9") ? "000000" : "999999");
        assertEquals("验证码错误，请重新输入", toast());
        // The clear key empties the wrong code; no confirm tap follows the real code, so the test
        // expects the keypad entry itself to submit it.
        phone.tapText("清空");
        keypad(code);
        phone.settle(2000);
        assertEquals("登录成功", toast());
        home();
        assertEquals(10001, AccountManager.getInstance().getUserId());
    }

    @Test
    public void j3WeiboLoginBindsAPhoneOnceThenGoesStraightHome() {
        loginForm();
        // The test expects the QQ tap to fail with failMessage as its toast; the static field is
        // reset in finally, even if the tap throws, so the Weibo logins below and later tests are
        // not failed.
        SnsAuth.failMessage = "授权已取消";
        try {
            phone.tap("btn_qq");
        } finally {
            SnsAuth.failMessage = null;
        }
        assertEquals("授权已取消", toast());
        phone.tap("btn_sina");
        // A first Weibo login has no phone bound yet, so the form asks for one before home is
        // reached.
        see("[protocol] 为了您的账户安全，请绑定一个手机号");
        phoneLogin("13800000002");
        home();
        assertEquals(10002, AccountManager.getInstance().getUserId());
        assertEquals(5, PreferenceUtils.instance().getInt("live_push_default_share_platform", 0));
        // Logs out through settings, then logs in with Weibo again; with a phone now bound, the
        // test expects an immediate success toast and the same user 10002 without the binding
        // step.
        phone.tap("setting").tap("login_or_logout").settle(4000);
        at(SplashActivity.class);
        phone.tap("btn_sina").settle(2000);
        assertEquals("登录成功", toast());
        home();
        assertEquals(10002, AccountManager.getInstance().getUserId());
    }

    @Test
    public void j4NewPlayerSetsUpAvatarAndNameThenEditsThem() throws Exception {
        signedIn("13900000404");
        at(EditAvatarAndNameActivity.class);
        see("完善资料");
        EditText name = view(EditText.class);
        assertEquals("玩家0404", name.getText().toString());
        // A name of only a space is refused like an empty one, and the save stays on this screen.
        name.setText(" ");
        phone.tapText("保存");
        assertEquals("请输入昵称", toast());
        name.setText("夜行的猫");
        view(SimpleDraweeView.class).performClick();
        phone.settle(500);
        // The avatar tap leaves the app with a picker intent, the newest entry of phone.outside;
        // its answer is faked by handing a freshly written 300 by 300 PNG back to that same
        // request.
        Intent pick = phone.outside().get(phone.outside().size() - 1);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File png = File.createTempFile("avatar", ".png");
        ImageIO.write(new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB), "png", png);
        shadowOf(phone.activity()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        phone.tapText("保存").settle(3000);
        assertEquals("保存成功", toast());
        home();
        User me = AccountManager.getInstance().getUser();
        assertEquals("夜行的猫", me.name);
        assertTrue(me.avatar, me.avatar.contains("/_stub/img/upload_"));

        // From the own profile opened by the header, the iv_back control leads back to the edit
        // screen, now titled for editing; the renamed player must then show on home.
        phone.tap("avatar").tap("iv_back");
        at(EditAvatarAndNameActivity.class);
        see("编辑资料");
        view(EditText.class).setText("月光猫");
        phone.tapText("保存").settle(2000).focus();
        at(MainActivity.class);
        see("[tv_name] 月光猫");
    }

    @Test
    public void j5UserAgreement() throws Exception {
        loginForm();
        // The agreement opens over the login form with no back icon, its WebView loading the
        // bundled asset; reading the asset directly checks that it exists and that its first byte
        // is above zero.
        phone.tap("protocol");
        see("用户协议");
        assertNull(phone.find("iv_back"));
        assertEquals("file:///android_asset/protocol.html", shadowOf((WebView) phone.find("protocol")).getLastLoadedUrl());
        try (InputStream page = RuntimeEnvironment.getApplication().getAssets().open("protocol.html")) {
            assertTrue(page.read() > 0);
        }
        phone.back();
        assertNotNull(phone.find("phone_login"));
    }

    @Test
    public void j6SevenQuickTapsOpenTheHostSettings() throws Exception {
        loginForm();
        // The 5.5 s wall-clock pause separates the first three taps from the next seven; the test
        // expects those seven to leave the login screen in place and one more tap to open the host
        // settings.
        tapQuickly("login_origin_layout", 3);
        pause(5500);
        tapQuickly("login_origin_layout", 7);
        at(SplashActivity.class);
        tapQuickly("login_origin_layout", 1);
        at(HostSettingActivity.class);
        see("开发环境(当前)");
        // Choosing the test environment returns to the login form, stores test_mode 2 and switches
        // UrlConfig.BASE_URL at once, with no restart.
        phone.tapText("测试环境");
        at(SplashActivity.class);
        assertEquals("2", PreferenceUtils.instance().getString("test_mode", ""));
        assertTrue(UrlConfig.BASE_URL, UrlConfig.BASE_URL.contains("test-api"));
        // Here seven quick taps alone are expected to reach the host settings; choosing
        // development stores 1 and the dev host.
        tapQuickly("login_origin_layout", 7);
        phone.tapText("开发环境");
        assertEquals("1", PreferenceUtils.instance().getString("test_mode", ""));
        assertEquals("http://devhost.example:46663", UrlConfig.BASE_URL);
    }

    @Test
    public void j35Settings() {
        // Registers a 60 s duration for the home music's data source; Robolectric's media player
        // needs this to prepare and play it, so that isPlaying can be checked.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(WerewolfUtils.getPlayPath(R.raw.bg_home))),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        signedIn();
        home();
        phone.tap("setting");
        see("设置");
        // The version line is expected to end with the build label and a newline.
        assertTrue(phone.texts(), phone.texts().contains("(Build 1_1)\n"));
        // The first tap turns background music off and stops the player; the second tap plays it
        // again.
        phone.tap("bg_music_setting");
        assertFalse(MusicSettings.getSwitchBgMusic());
        assertFalse(PlayerManager.getInstance().isPlaying());
        phone.tap("bg_music_setting");
        assertTrue(PlayerManager.getInstance().isPlaying());
        phone.tap("invite_setting");
        assertFalse(MusicSettings.getSwitchInvite());
        phone.tap("help");
        see("新手教程");
        phone.tap("iv_back");
        phone.tap("share");
        at(ShareActivity.class);
        phone.back();
        at(MainActivity.class);
        phone.tap("grade");
        // Rating opens a market link for this package, which is recorded in outside;
        // checkActivities(true) makes the next start with no matching activity throw, so the
        // second tap reaches the app's thank-you fallback, and the check is switched off again
        // right after.
        assertEquals("market://details?id=qsbk.app.werewolf", phone.outside().get(phone.outside().size() - 1).getDataString());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        phone.tap("grade");
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        assertEquals("感谢您的支持, 我们会更加努力.", toast());
        phone.tap("protocol");
        see("用户协议");
        phone.tap("iv_back");
        phone.tap("check_upgrade");
        assertEquals("已是最新版本", toast());
        phone.tap("login_or_logout").settle(4000);
        assertEquals("已退出登录", toast());
        at(SplashActivity.class);
        assertFalse(AccountManager.getInstance().isLogin());
        assertNotNull(phone.find("phone_login"));
    }

    @Test
    public void j37CameraAndMicrophoneGate() {
        // Launched without granting the permissions, so the gate shows; denying and then
        // cancelling closes the app, leaving no activity.
        phone.launch().settle(4000);
        phone.answerPermissions(false);
        see("开启完整体验");
        phone.tapText("取消");
        assertNull(phone.activity());

        phone.launch().settle(4000);
        phone.answerPermissions(false);
        // The settings button sends the app-details settings intent; answerPermissions(true) then
        // grants, and login proceeds from the same form.
        phone.tapText("去设置");
        Intent settings = phone.outside().get(phone.outside().size() - 1);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        phone.answerPermissions(true);
        phone.tap("phone_login");
        phoneLogin("13800000003");
        home();
    }

    @Test
    public void j38TwoBacksExit() throws Exception {
        loginForm();
        // Back first closes the open phone panel, leaving the login form; the next back only shows
        // the press-again warning.
        phone.tap("phone_login").back();
        assertNull(phone.find("telephone_input_layout"));
        phone.back();
        assertEquals("再按一次退出程序...", toast());
        // 2.5 s of wall time passes before the next back, and the test expects that back to leave
        // the login screen open; only the back after it closes the app.
        pause(2500);
        phone.back();
        at(SplashActivity.class);
        phone.back();
        assertNull(phone.activity());

        signedIn();
        home();
        // Clears the recorded toasts so the warning checked next must come from home and not from
        // the login part above.
        ShadowToast.reset();
        phone.back();
        assertEquals("再按一次退出程序...", toast());
        at(MainActivity.class);
        phone.back();
        assertNull(phone.activity());
    }

    @Test
    public void j39ForcedLogoutAndExpiredSession() {
        signedIn();
        home();
        pushed("{\"action\":\"qsbk.app.FORCE_LOGOUT\"}").settle(3500);
        at(SplashActivity.class);
        assertFalse(AccountManager.getInstance().isLogin());
        phone.tap("phone_login");
        phoneLogin("13800000001");
        home();

        server.expire(10001, -103);
        phone.launch().settle(5000);
        at(SplashActivity.class);
        assertFalse(AccountManager.getInstance().isLogin());
        assertNotNull(phone.find("phone_login"));
        assertFalse(phone.texts(), phone.texts().contains("连接错误"));
    }
}
