/*
 * Points PrePingManager at a local listening socket and checks its cache of the last ping. While
 * the stored result is fresh, ping calls back before it returns. Once the clock has moved three
 * minutes, ping calls back later, after a new ping.
 */
package qsbk.app.werewolf.utils;

import android.os.Looper;

import org.junit.Test;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import qsbk.app.werewolf.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ping before a room (PrePingManager): a result from the last two minutes is told at once, an older one is pinged again. */
public class PingTest extends AppTest {

    @Test
    public void aResultFromTheLastTwoMinutesIsToldAtOnceAndAnOlderOneIsPingedAgain() throws Exception {
        // Port 0 binds a free loopback port, so the ping has a live host without any outside
        // network.
        try (ServerSocket host = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            PrePingManager.getInstance().setPrePingUrl("http://127.0.0.1:" + host.getLocalPort() + "/");
            // Waits for a stored ping value, because the freshness check below needs one.
            until(() -> PrePingManager.getInstance().getPingValue() != null);

            List<Boolean> fresh = new ArrayList<>();
            PrePingManager.getInstance().ping((success, value) -> fresh.add(success));
            // The callback has already run by the time ping returns, so the list holds exactly one
            // success.
            assertEquals(Collections.singletonList(true), fresh);

            // Advances the Robolectric clock three minutes, which is past the two-minute window,
            // so the stored result is now stale.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
            List<Boolean> stale = new ArrayList<>();
            PrePingManager.getInstance().ping((success, value) -> stale.add(success));
            // Empty right after the call means no cached answer was given and a new ping is under
            // way.
            assertTrue("pinged again", stale.isEmpty());
            until(() -> !stale.isEmpty());
            assertEquals(Collections.singletonList(true), stale);
        }
    }
}
