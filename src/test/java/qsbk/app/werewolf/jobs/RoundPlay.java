package qsbk.app.werewolf.jobs;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.robolectric.shadows.ShadowToast;

import qsbk.app.werewolf.AppTest;
import qsbk.app.werewolf.start.Phone;
import qsbk.app.werewolf.ui.MainActivity;
import qsbk.app.werewolf.ui.room.RoomActivity;
import qsbk.app.werewolf.ui.room.RoomFragment;
import qsbk.app.werewolf.utils.AccountManager;
import qsbk.app.werewolf.utils.WerewolfWebSocket;
import qsbk.app.werewolf.utils.MatchWebSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Plays the game's server for a round: pushes its frames on the match and room sockets, and reads what the app sent back. */
public abstract class RoundPlay extends AppTest {
    private static int nextRoom = 4100;
    protected int room;

    /**
     * Closes what the test left open (again, should the app have connected anew), until the stand-in no longer keeps
     * this user in a room, which would take the next test's sign-in back into it.
     */
    @After
    public void leaveSockets() {
        long me = AccountManager.getInstance().getUserId();
        for (int i = 0; i < 50 && (i == 0 || server.roomOf(me) != 0); i++, pause()) {
            WerewolfWebSocket.getInstance().disconnect();
            MatchWebSocket.getInstance().disconnect();
            phone.settle(100);
        }
        assertEquals("the stand-in still keeps user " + me + " in a room", 0, server.roomOf(me));
    }

    /** How many start-match frames reached the match server. */
    protected int starts() {
        int n = 0;
        for (String frame : server.received("/access")) {
            n += frame.contains("\"type\":1001") ? 1 : 0;
        }
        return n;
    }

    /** What the stand-in API recorded (reports, stream statistics...). */
    protected static String records() {
        pause();
        try (java.util.Scanner in = new java.util.Scanner(new java.net.URL("http://localhost:46663/_stub/records").openStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    protected static String frame(int type, String body) {
        return "{\"type\":" + type + (body.isEmpty() ? "" : "," + body) + "}";
    }

    protected void push(String path, int type, String body) {
        until(() -> server.push(path, frame(type, body)) > 0);
        pause();
        phone.settle(400);
    }

    /** Real time for a frame to cross the loopback socket. */
    protected static void pause() {
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** A frame of the room socket, as the game's server sends it. */
    protected void roomFrame(int type, String body) {
        push("/join/" + room, type, body);
    }

    /** A frame of the match socket. */
    protected void match(int type, String body) {
        push("/access", type, body);
    }

    /** Whether the app sent a frame of that type whose key holds the value. */
    protected boolean sent(String path, int type, String key, int value) {
        for (int i = 0; i < 10; i++, pause()) {
            for (String frame : server.received(path)) {
                JsonObject message = JsonParser.parseString(frame).getAsJsonObject();
                if (message.get("type").getAsInt() == type && (key == null || message.has(key) && message.get(key).getAsInt() == value)) {
                    return true;
                }
            }
        }
        return false;
    }

    protected boolean sent(int type, int number) {
        return sent("/join/" + room, type, "number", number);
    }

    protected static View child(View root, int id, String text) {
        if (root instanceof TextView && root.getId() == id && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = child(((ViewGroup) root).getChildAt(i), id, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The row of a list whose text view (by id) shows the text, scrolled into view as a person would. */
    protected View row(String list, String textId, String text) {
        RecyclerView rv = (RecyclerView) phone.find(list);
        assertNotNull("no list " + list + " on " + phone.activity() + "\n" + phone.texts(), rv);
        int id = rv.getResources().getIdentifier(textId, "id", rv.getContext().getPackageName());
        for (int position = 0; position < rv.getAdapter().getItemCount(); position++) {
            for (int i = 0; i < rv.getChildCount(); i++) {
                if (child(rv.getChildAt(i), id, text) != null) {
                    return rv.getChildAt(i);
                }
            }
            rv.scrollToPosition(position);
            phone.settle(100);
        }
        return null;
    }

    protected void tapRow(String list, String textId, String text) {
        row(list, textId, text).performClick();
        phone.settle(600);
    }

    /** The seat row with that number, in the left or the right column. */
    protected View seatRow(int n) {
        View v = row("list_players_left", "tv_number", String.valueOf(n));
        return v != null ? v : row("list_players_right", "tv_number", String.valueOf(n));
    }

    protected void seat(int n) {
        seatRow(n).performClick();
        phone.settle(600);
    }

    protected String seatText(int n, String idName) {
        View v = seatRow(n).findViewById(seatRow(n).getResources().getIdentifier(idName, "id", phone.activity().getPackageName()));
        return v.isShown() ? ((TextView) v).getText().toString() : "";
    }

    protected boolean seatShows(int n, String idName) {
        return seatRow(n).findViewById(seatRow(n).getResources().getIdentifier(idName, "id", phone.activity().getPackageName())).isShown();
    }

    protected void toast(String text) {
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /** Signed in and on home, past the award and quiz screens that come up on top. */
    protected void home(String number) {
        // As AppTest.signedIn, waiting (in real time too) for each screen to come up on a busy machine.
        grantCameraAndMicrophone();
        phone.launch();
        waitFor("phone_login").tap("phone_login");
        waitFor("telephone_number").type("telephone_number", number).tap("get_verify_code");
        phone.type("verify_code_string", smsCode(number)).settle(3000);
        for (int i = 0; i < 20 && !(phone.activity() instanceof MainActivity && phone.find("game_items") != null); i++, pause()) {
            if (phone.find("question_selection_1") != null) {
                phone.tap("question_selection_1");
            } else if (phone.find("confirm") != null) {
                phone.tap("confirm");
            } else if (phone.activity() instanceof MainActivity) {
                phone.settle(1000);
            } else {
                phone.back();
            }
        }
    }

    protected void newRoom() {
        room = nextRoom++;
    }

    protected Phone waitFor(String idName) {
        return until(() -> phone.find(idName) != null);
    }

    /** The match server finds a 9-seat room, the seats fill (mine is me) and the ready check starts. */
    protected void seated(int me) {
        newRoom();
        match(1004, "\"roomId\":" + room + ",\"size\":9,\"area\":\"N\"");
        for (int i = 1; i <= 9; i++) {
            long uid = i == me ? AccountManager.getInstance().getUserId() : 20000 + i;
            roomFrame(1, "\"number\":" + i + ",\"isYou\":" + (i == me) + ",\"user\":{\"uid\":" + uid + ",\"name\":\"玩家" + i + "\",\"avatar\":\"\"}");
        }
        roomFrame(35, "\"count\":15");
    }

    /** The match server finds a room: the seats fill, I get ready, the game starts and gives me my role. */
    protected void found(int me, String role) {
        seated(me);
        phone.tap("match_btn");
        roomFrame(37, "\"number\":" + me);
        roomFrame(30, "");
        String pulls = "";
        for (int i = 1; i <= 9; i++) {
            pulls += (i > 1 ? "," : "") + "\"s" + i + "\"";
        }
        roomFrame(38, "\"pullTemplate\":\"rtmp://devhost.example/live/$\",\"pulls\":[" + pulls + "],\"push\":\"rtmp://devhost.example/live/s" + me + "\"");
        roomFrame(5, "\"number\":" + me + ",\"role\":\"" + role + "\",\"count\":10");
    }

    /** Signed in, the 9-seat area chosen on home, and a game started with that seat and role. */
    protected void play(int me, String role) {
        home("13800000002");
        tapRow("game_items", "game_area", "9人标准局");
        found(me, role);
    }

    /** The game ends in a draw and I play again, with that seat and role. */
    protected void again(int me, String role) {
        roomFrame(28, "\"win\":2");
        phone.tap("btn_sheriff");
        found(me, role);
    }

    protected void night(int day) {
        roomFrame(6, "\"day\":" + day + ",\"count\":60");
    }

    protected RoomFragment roomFragment() {
        return (RoomFragment) ((RoomActivity) phone.activity()).getSupportFragmentManager().findFragmentById(qsbk.app.werewolf.R.id.container);
    }

}
