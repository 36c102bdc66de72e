package qsbk.app.werewolf.ui.room;

import org.junit.Test;

import qsbk.app.werewolf.jobs.RoundPlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class RoomFragmentTest extends RoundPlay {

    /** Dead, a player takes no vote but the hunter's shot, and leaves the room with the leave message, not a force quit. */
    @Test
    public void aDeadPlayerOnlyShootsAndLeavesNormally() {
        play(5, "H");
        night(1);
        roomFrame(7, "\"day\":1,\"killed\":[5],\"count\":0");
        roomFrame(42, "");
        phone.settle(3000);
        roomFrame(25, "\"count\":15");
        assertEquals("", seatText(3, "tv_action"));
        assertNull(phone.find("btn_done"));
        seat(3);
        assertFalse(server.received("/join/" + room).toString().contains("\"type\":15"));
        roomFrame(22, "\"count\":15");
        assertEquals("枪杀", seatText(3, "tv_action"));
        seat(3);
        assertTrue(sent(12, 3));
        roomFrame(23, "\"from\":5,\"number\":3,\"count\":5");
        assertTrue(seatShows(3, "iv_dead"));
        phone.settle(3500);
        phone.tap("control_show_sign");
        assertTrue(sent("/join/" + room, 41, null, 0));
        assertFalse(phone.activity() instanceof RoomActivity);
    }

    /** Tied players can't vote in the re-vote and have no skip; a tie or a short result kills nobody; a withdrawn candidate can't vote for sheriff. */
    @Test
    public void reVoteResultAndSheriffVoteRules() {
        play(5, "V");
        roomFrame(55, "\"count\":10");
        phone.tap("btn_sheriff");
        roomFrame(67, "\"participants\":[2,5],\"count\":0");
        roomFrame(14, "\"number\":2,\"next\":3,\"count\":60,\"content\":\"2号竞选发言\"");
        phone.tap("btn_sheriff");
        assertTrue(sent(26, 0));
        roomFrame(57, "\"votes\":[5],\"participants\":[2],\"count\":10");
        seat(2);
        toast("你已退水，不能投票");

        roomFrame(7, "\"day\":1,\"killed\":[],\"count\":0");
        roomFrame(25, "\"voted\":[3,5],\"count\":15");
        assertNull(phone.find("btn_done"));
        seat(3);
        toast("平票玩家不能投票");
        roomFrame(27, "\"result\":[3,5],\"vote\":{\"1\":3,\"2\":5},\"count\":15");
        phone.settle(7500);
        assertFalse(seatShows(3, "iv_dead"));
        roomFrame(27, "\"result\":[3],\"vote\":{\"1\":3,\"2\":3},\"count\":7");
        phone.settle(7500);
        assertFalse(seatShows(3, "iv_dead"));
    }

    /** The black marketeer gives a gift: a seat tapped before a gift is chosen sends nothing; gift then seat sends both. */
    @Test
    public void blackMarketeerChoosesAGiftBeforeTheSeat() {
        play(5, "M");
        night(1);
        roomFrame(84, "\"gifts\":[\"http://devhost.example:46663/_stub/img/g1.png\",\"http://devhost.example:46663/_stub/img/g2.png\"],\"count\":20");
        assertEquals("送礼", seatText(3, "tv_action"));
        seat(3);
        toast("请先选择要赠送的礼物");
        ((android.support.v7.widget.RecyclerView) phone.find("status_recycler")).getChildAt(1).performClick();
        phone.settle(500);
        seat(3);
        assertTrue(sent(54, 3));
        assertTrue(server.received("/join/" + room).toString().contains("g2.png"));
    }
}
