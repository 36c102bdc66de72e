/*
 * Signs in, listens on the local broadcast manager for the network_change action, then calls the
 * IM SDK's user-status listener as if the user sig had expired. The test expects the account's sig
 * to be replaced by one that begins with sig-, the user id and a dash, and expects exactly one
 * announcement.
 */
package qsbk.app.werewolf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.tencent.imsdk.TIMManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.werewolf.utils.AccountManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The IM listeners that AppController sets: an expired sig is fetched again without the user. */
public class AppControllerTest extends AppTest {

    @Test
    public void anExpiredImSigIsFetchedAgainAndAnnounced() {
        signedIn().settle(2000);
        final List<String> heard = new ArrayList<>();
        // The receiver is registered only after sign-in has settled, so broadcasts sent during
        // login are not counted and the single one expected must come from the expiry.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        }, new IntentFilter("network_change"));
        String old = AccountManager.getInstance().getUserSig();
        TIMManager.getInstance().getUserConfig().getUserStatusListener().onUserSigExpired();
        phone.settle(2000);
        assertNotEquals(old, AccountManager.getInstance().getUserSig());
        assertTrue(AccountManager.getInstance().getUserSig().startsWith("sig-" + AccountManager.getInstance().getUserId() + "-"));
        assertEquals(1, heard.size());
    }
}
