package qsbk.app.werewolf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.ixintui.pushsdk.PushSdkApi;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import qsbk.app.werewolf.start.Phone;
import stubserver.GameServerStub;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app from the manifest's Application against the stand-in servers, which start once and keep their state.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static GameServerStub server;
    protected Phone phone;

    @Before
    public void startPhone() throws Exception {
        if (server == null) {
            server = new GameServerStub();
            server.start();
        }
        phone = new Phone();
    }

    /** What a person grants at the system prompt. */
    protected void grantCameraAndMicrophone() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    /** Lets real time pass, so that network answers and socket frames arrive, until the condition holds. */
    protected Phone until(BooleanSupplier done) {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            pause(50);
            phone.settle(50);
        }
        return phone;
    }

    /** Wall-clock time, which network answers take and which the app times taps and key presses by. */
    protected static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The colour in the middle of a view as it draws. */
    protected static int middle(View view) {
        return pixel(view, view.getWidth() / 2, view.getHeight() / 2);
    }

    /** The colour at a point of a view as it draws. */
    protected static int pixel(View view, int x, int y) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    /** Sees the text, once what brings it (an answer from the network, a frame) has come in. */
    protected void see(String text) {
        until(() -> phone.texts().contains(text));
        assertTrue("expected " + text + " in\n" + phone.texts(), phone.texts().contains(text));
    }

    /** The SMS code that the stand-in sent to the number, once the app's request has reached it. */
    protected String smsCode(String number) {
        until(() -> server.smsCode(number) != null);
        return server.smsCode(number);
    }

    /** A message from the push service, handed to the app as the push stand-in delivers it. */
    protected Phone pushed(String message) {
        assertTrue(PushSdkApi.deliver(RuntimeEnvironment.getApplication(), message));
        return phone.settle(500);
    }

    /** Starts the app and signs in with a phone number and its SMS code, as a returning player does: ends on home. */
    protected Phone signedIn() {
        return signedIn("13800000001");
    }

    protected Phone signedIn(String number) {
        grantCameraAndMicrophone();
        phone.launch().settle(4000).tap("phone_login").type("telephone_number", number).tap("get_verify_code");
        return phone.type("verify_code_string", smsCode(number)).settle(3000);
    }
}
