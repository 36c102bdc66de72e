package qsbk.app.werewolf.utils;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The app's toasts, one at a time (ToastQueue): an empty message, or one from another thread, does not stop the queue. */
@RunWith(RobolectricTestRunner.class)
public class ToastQueueTest {

    @Test
    public void anEmptyMessageOrOneFromAnotherThreadDoesNotStopTheQueue() throws Exception {
        ToastQueue.show("");
        ToastQueue.show("第一条");
        assertEquals("第一条", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        Thread other = new Thread(() -> ToastQueue.show("第二条"));
        other.start();
        other.join();
        ToastQueue.show("第三条");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("第三条", ShadowToast.getTextOfLatestToast());
    }
}
