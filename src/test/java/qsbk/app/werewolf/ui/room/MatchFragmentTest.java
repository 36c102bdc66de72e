/*
 * Checks the match screen's three ways out, using RoundPlay to push frames on the match socket. A
 * type 1011 frame with count 3 keeps the room screen and leads to a new start frame. A type 34
 * frame after seating closes the screen. A type 1005 frame toasts either a default text or the
 * message it carries.
 */
package qsbk.app.werewolf.ui.room;

import org.junit.Test;

import qsbk.app.werewolf.jobs.RoundPlay;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MatchFragmentTest extends RoundPlay {

    /** A ban counts down and then matching starts again; a player not ready at the timeout, or a failed match, closes the screen. */
    @Test
    public void banTimeoutAndFailure() {
        home("13800000002");
        tapRow("game_items", "game_area", "9人标准局");
        int before = starts();
        // After a four-second settle, starts() is polled for up to ten rounds, because the new
        // start frame comes over a real socket.
        match(1011, "\"count\":3");
        assertTrue(phone.activity() instanceof RoomActivity);
        phone.settle(4000);
        for (int i = 0; i < 10 && starts() == before; i++, pause()) {
            phone.settle(200);
        }
        assertTrue(starts() > before);

        seated(3);
        roomFrame(34, "");
        assertFalse(phone.activity() instanceof RoomActivity);

        tapRow("game_items", "game_area", "9人标准局");
        match(1005, "");
        toast("匹配失败");
        assertFalse(phone.activity() instanceof RoomActivity);
        tapRow("game_items", "game_area", "9人标准局");
        match(1005, "\"message\":\"服务器繁忙，请稍后再试\"");
        toast("服务器繁忙，请稍后再试");
        assertFalse(phone.activity() instanceof RoomActivity);
    }
}
