package qsbk.app.werewolf.start;

import com.ixintui.pushsdk.PushSdkApi;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import stubserver.GameServerStub;

/**
 * Runs the app here as a phone would: the stand-in servers, then the app under Robolectric from the launcher, driven
 * by lines on standard input: tap ID (or the text that shows, or a home tab: info, game, friend), tap ID N (the Nth
 * view with that id), scroll ID, type ID TEXT, back, home, reopen, push MESSAGE (from the push service), im TEXT (a
 * message from the game's notices account through the IM service), allow or deny (the permission prompt), wait
 * SECONDS, show, quit. After each line the soft keyboard shows or hides as the app last asked, as on a phone; then it
 * prints the texts that show and writes a picture of the screen into target/screens.
 */
public class Start {

    public static void main(String[] args) throws Exception {
        GameServerStub server = new GameServerStub();
        server.start();
        Result result = JUnitCore.runClasses(Console.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(application = PhoneApplication.class, shadows = {Phone.PlatformTabHost.class, Phone.PlatformTabSpec.class})
    public static class Console {

        @Test
        public void run() throws Exception {
            Phone phone = new Phone().launch();
            File screens = new File("target/screens");
            show(phone, screens);
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
            String line;
            while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
                String[] words = line.trim().split("\\s+", 3);
                try {
                    switch (words[0]) {
                        case "tap":
                            if (words.length == 3 && words[2].matches("\\d+") && phone.find(words[1]) != null) {
                                phone.tap(words[1], Integer.parseInt(words[2]));
                            } else if (phone.find(words[1]) != null) {
                                phone.tap(words[1]);
                            } else {
                                phone.tapText(line.trim().substring(4));
                            }
                            break;
                        case "scroll":
                            phone.scroll(words[1]);
                            break;
                        case "type":
                            phone.type(words[1], words.length > 2 ? words[2] : "");
                            break;
                        case "back":
                            phone.back();
                            break;
                        case "home":
                            phone.home();
                            break;
                        case "reopen":
                            phone.reopen();
                            break;
                        case "push":
                            PushSdkApi.deliver(RuntimeEnvironment.getApplication(), line.trim().substring(4).trim());
                            phone.settle(1000);
                            break;
                        case "im":
                            phone.notice(line.trim().substring(2).trim()).settle(1000);
                            break;
                        case "allow":
                        case "deny":
                            phone.answerPermissions(words[0].equals("allow"));
                            break;
                        case "wait":
                            phone.settle((long) (Double.parseDouble(words[1]) * 1000));
                            break;
                        case "show":
                        case "":
                            break;
                        default:
                            System.out.println("commands: tap ID [N] or TEXT | scroll ID | type ID TEXT | back | home | reopen | push MESSAGE | im TEXT | allow | deny | wait SECONDS | show | quit");
                            continue;
                    }
                    if (phone.activity() != null) {
                        phone.focusNew().keyboard();
                    }
                } catch (RuntimeException e) {
                    System.out.println("! " + e);
                }
                show(phone, screens);
            }
        }

        private void show(Phone phone, File screens) throws Exception {
            if (phone.activity() == null) {
                System.out.println("== (no screen)");
                System.out.flush();
                return;
            }
            System.out.println("== " + phone.activity().getClass().getSimpleName());
            System.out.print(phone.texts());
            System.out.println("(picture: " + phone.screenshot(screens) + ")");
            System.out.flush();
        }
    }
}
