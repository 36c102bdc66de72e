/*
 * Opens the private-room lobby by starting RoomActivity with area C and calls the fragment's
 * handleMessage directly, with no socket. An info message sets the room's versions list and
 * current version. Version messages then change the version label only for versions the room
 * accepts. The label is read back through text(). Tapping ready at the end only toasts, and the
 * button keeps its text.
 */
package qsbk.app.werewolf.ui.room;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import qsbk.app.werewolf.AppTest;
import qsbk.app.werewolf.R;
import qsbk.app.werewolf.model.PrivateRoomInfoMessage;
import qsbk.app.werewolf.model.PrivateRoomUser;
import qsbk.app.werewolf.model.PrivateRoomVersionMessage;
import qsbk.app.werewolf.utils.GameConfig;

import static org.junit.Assert.assertEquals;

public class PrivateRoomFragmentTest extends AppTest {

    private PrivateRoomFragment openLobby() {
        grantCameraAndMicrophone();
        phone.open(new Intent(RuntimeEnvironment.getApplication(), RoomActivity.class).putExtra("area", "C"));
        return (PrivateRoomFragment) ((RoomActivity) phone.activity()).getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private String text(int id) {
        return ((TextView) phone.activity().findViewById(id)).getText().toString();
    }

    @Test
    public void aRoomsVersionFilterKeepsToItsRoomAndOnlyKnownVersionsApply() {
        PrivateRoomFragment lobby = openLobby();
        PrivateRoomUser me = new PrivateRoomUser();
        me.uid = 42;
        me.name = "me";
        me.avatar = "http://a/me.png";
        me.isYou = true;
        PrivateRoomInfoMessage info = new PrivateRoomInfoMessage();
        info.type = 95;
        info.size = 9;
        info.roomId = 123456;
        info.users = Collections.singletonList(me);
        info.versions = Arrays.asList("a", "c");
        info.version = "c";
        lobby.handleMessage(info);
        phone.settle(500);
        // After the info message, GameConfig reports four supported versions, and the label lists
        // version c's four roles.
        assertEquals(4, GameConfig.getInstance().getSupportedVersions().size());
        assertEquals("预言家 女巫 猎人 白痴", text(R.id.tv_version));

        PrivateRoomVersionMessage version = new PrivateRoomVersionMessage();
        version.type = 104;
        version.version = "b";
        // Version b is not in this room's versions list [a, c], so the label keeps version c's
        // roles.
        lobby.handleMessage(version);
        assertEquals("预言家 女巫 猎人 白痴", text(R.id.tv_version));
        // Uppercase A is applied although the room lists a in lowercase, and the label drops to
        // three roles.
        version.version = "A";
        lobby.handleMessage(version);
        assertEquals("预言家 女巫 猎人", text(R.id.tv_version));

        assertEquals("准备", text(R.id.prepare_btn));
        phone.tap("prepare_btn");
        // Tapping ready only toasts the still-connecting message, and the button keeps its text.
        assertEquals("正在拼命连接游戏，请稍候重试", ShadowToast.getTextOfLatestToast());
        assertEquals("准备", text(R.id.prepare_btn));
    }
}
