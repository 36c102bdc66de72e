package qsbk.app.werewolf.utils;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ping before a room (p): a result from the last two minutes is told at once, an older one is pinged again. */
@RunWith(RobolectricTestRunner.class)
public class PingTest {

    private static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aResultFromTheLastTwoMinutesIsToldAtOnceAndAnOlderOneIsPingedAgain() throws Exception {
        try (ServerSocket host = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            p.getInstance().setPrePingUrl("http://127.0.0.1:" + host.getLocalPort() + "/");
            until(() -> p.getInstance().getPingValue() != null);

            List<Boolean> fresh = new ArrayList<>();
            p.getInstance().ping((success, value) -> fresh.add(success));
            assertEquals(Collections.singletonList(true), fresh);

            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
            List<Boolean> stale = new ArrayList<>();
            p.getInstance().ping((success, value) -> stale.add(success));
            assertTrue("pinged again", stale.isEmpty());
            until(() -> !stale.isEmpty());
            assertEquals(Collections.singletonList(true), stale);
        }
    }
}
