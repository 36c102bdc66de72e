/*
 * Starts the app with only the camera granted and refuses the permission request twice. It then
 * checks the hint text, the number of dialogs and the screen the app is left on.
 */
package qsbk.app.werewolf.utils;

import android.Manifest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import qsbk.app.werewolf.AppTest;
import qsbk.app.werewolf.ui.SplashActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The gate's dialog: the hint names the permission still missing, and a second refusal stacks no second dialog. */
public class PermissionUtilsTest extends AppTest {

    @Test
    public void aRefusedMicrophoneGetsItsOwnHintInOneDialog() {
        // Granting the camera leaves the microphone as the one missing permission, so the hint
        // must name the microphone.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        phone.launch().settle(4000);
        phone.answerPermissions(false);
        assertTrue(phone.texts(), phone.texts().contains("狼人杀需要使用麦克风发言，请在“设置-应用-权限”中打开麦克风权限"));
        phone.answerPermissions(false);
        // Splitting on the dialog title gives two parts only when the title appears once, so the
        // second refusal stacked no second dialog.
        assertEquals(phone.texts(), 2, phone.texts().split("开启完整体验").length);
        // Refusing keeps the app on the splash screen.
        assertTrue(phone.activity() instanceof SplashActivity);
    }
}
