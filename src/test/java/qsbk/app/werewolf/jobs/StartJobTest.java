/*
 * Launches the app from cold under Robolectric and checks where it lands. Without a login it stays
 * on SplashActivity with the login buttons. With a stored login it goes to MainActivity.
 */
package qsbk.app.werewolf.jobs;

import org.junit.Test;

import qsbk.app.werewolf.AppController;
import qsbk.app.werewolf.AppTest;
import qsbk.app.werewolf.ui.MainActivity;
import qsbk.app.werewolf.ui.SplashActivity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** J1: the app starts from the launcher, loads its config from the server and shows sign-in or home. */
public class StartJobTest extends AppTest {

    @Test
    public void withoutLoginTheLoginButtonsShowOnceTheConfigHasLoaded() {
        grantCameraAndMicrophone();
        phone.launch().settle(4000);
        assertTrue(phone.activity() instanceof SplashActivity);
        // The game-area config is in the app's cache only once it has loaded from the server, so
        // it is checked before the buttons.
        assertNotNull(AppController.getInstance().getACache().getAsString("game_area_config"));
        assertNotNull(phone.find("phone_login"));
        assertNotNull(phone.find("btn_wechat"));
    }

    @Test
    public void withAStoredLoginTheAppGoesHome() {
        signedIn();
        phone.launch().settle(4000);
        assertTrue(phone.activity() instanceof MainActivity);
    }
}
