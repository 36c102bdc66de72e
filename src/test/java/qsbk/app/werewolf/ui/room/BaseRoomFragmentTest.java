/*
 * Opens RoomActivity directly with area N, room 424242 and nine players, and confirms the room
 * socket connects. It then has the server end the user's session. After eight seconds the app must
 * have logged out and returned to SplashActivity.
 */
package qsbk.app.werewolf.ui.room;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import qsbk.app.werewolf.AppTest;
import qsbk.app.werewolf.ui.SplashActivity;
import qsbk.app.werewolf.utils.AccountManager;
import qsbk.app.werewolf.utils.WerewolfWebSocket;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The room socket's close codes: a reconnect refused with 403 (session over) ends the game for the login screen. */
public class BaseRoomFragmentTest extends AppTest {

    @Test
    public void aReconnectRefusedWith403LogsOut() {
        signedIn().settle(2000);
        long uid = AccountManager.getInstance().getUserId();
        phone.open(new Intent(RuntimeEnvironment.getApplication(), RoomActivity.class)
                .putExtra("area", "N").putExtra("roomId", 424242).putExtra("playerCount", 9)).settle(3000);
        assertTrue(phone.texts(), phone.activity() instanceof RoomActivity);
        assertTrue(WerewolfWebSocket.getInstance().isConnected());
        // The code -103 is passed to server.expire as given. The app's reaction is checked only
        // after the eight-second settle.
        server.expire(uid, -103);
        phone.settle(8000);
        assertTrue(phone.texts(), phone.activity() instanceof SplashActivity);
        assertFalse(AccountManager.getInstance().isLogin());
    }
}
