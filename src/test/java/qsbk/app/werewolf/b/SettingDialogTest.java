package qsbk.app.werewolf.b;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import qsbk.app.werewolf.AppTest;
import qsbk.app.werewolf.ui.SplashActivity;
import qsbk.app.werewolf.utils.AccountManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Settings when the session has been taken over on another device: the update check sends the user to log in. */
public class SettingDialogTest extends AppTest {

    @Test
    public void checkUpgradeWithASessionTakenOverElsewhereLogsOut() {
        signedIn().settle(2000);
        if (phone.find("confirm") != null) {
            phone.tap("confirm");
        }
        server.expire(AccountManager.getInstance().getUserId(), -104);
        phone.tap("setting").tap("check_upgrade").settle(4000);
        assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
        assertTrue(phone.activity() instanceof SplashActivity);
        assertFalse(AccountManager.getInstance().isLogin());
    }
}
