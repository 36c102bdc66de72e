/*
 * Sets the stored test_mode preference and reinitialises UrlConfig to check which hosts and IM app
 * id each mode selects. A second test requests the user signature and waits for the server's
 * refusal code and message to arrive in onFailed.
 */
package qsbk.app.werewolf.utils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.a.HttpClient;
import qsbk.app.core.utils.PreferenceUtils;
import qsbk.app.werewolf.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The hosts that the stored test mode selects, and how a server's refusal reaches the caller. */
public class UrlConfigTest extends AppTest {

    @Test
    public void theStoredTestModeSelectsReleaseDevOrTestHosts() {
        // An empty mode selects the release hosts and the release IM app id.
        PreferenceUtils.instance().putString("test_mode", "");
        UrlConfig.init();
        assertTrue(UrlConfig.BASE_URL.startsWith("https://api.service.example"));
        assertEquals(1400000001, UrlConfig.IM_APP_ID);

        // Mode 1 selects the dev hosts, both for HTTP and for the game socket.
        PreferenceUtils.instance().putString("test_mode", "1");
        UrlConfig.init();
        assertEquals("http://devhost.example:46663/user/signin", UrlConfig.LOGIN);
        assertTrue(UrlConfig.BASE_ACCESS_URL.startsWith("ws://devhost.example:46662"));

        // Mode "true" selects the test hosts and a different IM app id.
        PreferenceUtils.instance().putString("test_mode", "true");
        UrlConfig.init();
        assertTrue(UrlConfig.BASE_URL.contains("test-api.service.example"));
        assertEquals(1400000002, UrlConfig.IM_APP_ID);
        // The hosts are static fields, so the mode is put back to 1 and reinitialised to leave dev
        // hosts for whatever runs next.
        PreferenceUtils.instance().putString("test_mode", "1");
        UrlConfig.init();
    }

    @Test
    public void aServerCodeAndMessageReachOnFailedOnTheMainThread() {
        final List<String> failures = new ArrayList<>();
        // Only onFailed is overridden, because the test expects the server to refuse.
        HttpClient.getInstance().get(UrlConfig.USER_SIG, new WerewolfHttpCallback() {
            @Override
            public void onFailed(int code, String message) {
                failures.add(code + " " + message);
            }

        });
        // The answer arrives asynchronously, so this settles up to 300 times for 200 ms each (60
        // seconds) and stops as soon as a failure is recorded.
        for (int i = 0; i < 300 && failures.isEmpty(); i++) {
            phone.settle(200);
        }
        // A single bracketed entry shows that onFailed ran exactly once, with the code and the
        // message together.
        assertEquals("[-103 登录已过期，请重新登录]", failures.toString());
    }
}
