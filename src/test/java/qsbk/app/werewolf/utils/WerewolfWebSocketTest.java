/*
 * Encodes JSON frames as UTF-8 and feeds them to WerewolfWebSocket.parseMessage. It checks that
 * the type field chooses the message class and that fields are filled, including lists and
 * integer-keyed maps. A type with no class gives null.
 */
package qsbk.app.werewolf.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import qsbk.app.werewolf.model.CountDownMessage;
import qsbk.app.werewolf.model.EnterMessage;
import qsbk.app.werewolf.model.PrivateRoomInfoMessage;
import qsbk.app.werewolf.model.VoteResultMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Each frame of the game socket is read into the class that its type names, with its fields. */
@RunWith(RobolectricTestRunner.class)
public class WerewolfWebSocketTest {

    /**
     * parseMessage takes bytes, so each JSON string is encoded as UTF-8 first.
     */
    private Object parse(String json) throws Exception {
        return WerewolfWebSocket.getInstance().parseMessage(json.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void framesOfEachFamilyBecomeTheirClass() throws Exception {
        EnterMessage enter = (EnterMessage) parse("{\"type\":1,\"number\":3,\"isYou\":true,\"user\":{\"id\":7,\"name\":\"a\"},\"extra\":1}");
        assertEquals(3, enter.number);
        assertTrue(enter.isYou);

        // The vote keys are JSON strings but are read as integers, so vote.get(4) finds the entry
        // for "4" and gives 0.
        VoteResultMessage result = (VoteResultMessage) parse("{\"type\":27,\"count\":7,\"result\":[2],\"vote\":{\"1\":2,\"3\":2,\"4\":0}}");
        assertEquals(7, result.count);
        assertEquals(Integer.valueOf(2), result.result.get(0));
        assertEquals(Integer.valueOf(0), result.vote.get(4));

        // Type 35 becomes a CountDownMessage that keeps its type number as well as its count.
        CountDownMessage countDown = (CountDownMessage) parse("{\"type\":35,\"count\":10}");
        assertEquals(35, countDown.type);
        assertEquals(10, countDown.count);

        PrivateRoomInfoMessage room = (PrivateRoomInfoMessage) parse("{\"type\":95,\"roomId\":123456,\"size\":9,\"version\":\"a\",\"users\":[]}");
        assertEquals(123456, room.roomId);
        assertEquals("a", room.version);

        // An unknown type gives null rather than an exception, so callers have to check for null.
        assertNull(parse("{\"type\":4242}"));
    }
}
