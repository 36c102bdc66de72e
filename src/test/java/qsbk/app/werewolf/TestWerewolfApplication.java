package qsbk.app.werewolf;

import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import qsbk.app.werewolf.start.PhoneApplication;

/**
 * The manifest's Application, with what the phone gives it (see PhoneApplication); Robolectric picks it by its name.
 * Each test is a new process, as on a phone: Robolectric keeps static fields between tests, so the app's singletons
 * are emptied before the app starts again.
 */
public class TestWerewolfApplication extends PhoneApplication {

    @Override
    protected void attachBaseContext(Context base) {
        try {
            forgetSingletons();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.attachBaseContext(base);
    }

    private static void forgetSingletons() throws Exception {
        Path root = Paths.get(ClassLoader.getSystemResource("qsbk/app/werewolf/AppController.class").toURI()).getParent().getParent().getParent().getParent();
        try (Stream<Path> files = Files.walk(root.resolve("qsbk/app"))) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                String name = root.relativize(file).toString().replace('/', '.').replace(".class", "");
                Class<?> type = Class.forName(name, false, TestWerewolfApplication.class.getClassLoader());
                for (Field field : type.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && field.getType() == type) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
        }
    }
}
