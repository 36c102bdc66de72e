package qsbk.app.werewolf.start;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TabHost;
import android.widget.TextView;

import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the phone for the app under Robolectric: starts the launcher activity, runs the activities and services that
 * the app starts, lets the clock and the network answers go on, and taps, types and reads the screen as a person would.
 */
public class Phone {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Intent> stackIntents = new ArrayList<>();
    private final List<Service> services = new ArrayList<>();
    private final List<Intent> outside = new ArrayList<>();
    private int shots;
    private Intent prompt;
    private Bitmap frame;
    private View focused;
    private int toasts;
    private long toastShownAt;
    private int toastsPrinted;
    private static Thread endlessAnimationWatch;

    /** The tab host as the platform runs it (Robolectric's stock shadow keeps the tabs out of the tab widget). */
    @Implements(TabHost.class)
    public static class PlatformTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class PlatformTabSpec {
    }

    public Phone() {
        // Robolectric draws each frame at once and moves the clock on with it, so a finite animation ends at once. An
        // endless one (the rank dialog's clock pointer) would keep the clock running for ever: once the clock runs two
        // and a half minutes ahead within a quarter of a second, frames come in their turn as the clock goes on, as on
        // a phone.
        if (endlessAnimationWatch == null) {
            endlessAnimationWatch = new Thread(() -> {
                for (long last = SystemClock.uptimeMillis(); ; ) {
                    try {
                        Thread.sleep(250);
                    } catch (InterruptedException e) {
                        return;
                    }
                    long now = SystemClock.uptimeMillis();
                    if (now - last > 150_000) {
                        ShadowChoreographer.setPaused(true);
                    }
                    last = now;
                }
            }, "endless-animation-watch");
            endlessAnimationWatch.setDaemon(true);
            endlessAnimationWatch.start();
        }
    }

    public Phone launch() {
        return open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    public Phone open(Intent intent) {
        startActivity(intent);
        return settle(1000);
    }

    public Activity activity() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Lets the clock go on by the given time, in small steps, so that answers from the network arrive between them. */
    public Phone settle(long millis) {
        noteToast();
        for (long t = 0; t < millis; t += 50) {
            try {
                Thread.sleep(t % 500 == 0 ? 20 : 10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            noteToast();
            runStarted();
            drawFrame();
        }
        return this;
    }

    /** A text message from the game's notices account (werewolf_admin), delivered as the IM service does. */
    public Phone notice(String text) {
        TIMMessage message = new TIMMessage();
        TIMTextElem elem = new TIMTextElem();
        elem.setText(text);
        message.addElement(elem);
        TIMManager.getInstance().getConversation(TIMConversationType.C2C, "werewolf_admin").deliver(message);
        return this;
    }

    /** Notes the time at which a new toast shows. */
    private void noteToast() {
        if (ShadowToast.shownToastCount() != toasts) {
            toasts = ShadowToast.shownToastCount();
            toastShownAt = SystemClock.uptimeMillis();
        }
    }

    /** Draws the screen as the display does every frame, which is what moves view animations on. */
    private void drawFrame() {
        for (View window : windows()) {
            if (window.getWidth() > 0 && window.getHeight() > 0) {
                if (frame == null || frame.getWidth() != window.getWidth() || frame.getHeight() != window.getHeight()) {
                    frame = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
                }
                draw(window, new Canvas(frame));
            }
        }
    }

    /** Draws a window at the current time (the drawing time is what view animations run by). */
    private static void draw(View window, Canvas canvas) {
        try {
            Field attachInfo = View.class.getDeclaredField("mAttachInfo");
            attachInfo.setAccessible(true);
            Object info = attachInfo.get(window);
            Field drawingTime = info.getClass().getDeclaredField("mDrawingTime");
            drawingTime.setAccessible(true);
            drawingTime.setLong(info, SystemClock.uptimeMillis());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        window.draw(canvas);
    }

    public Phone tap(String idName) {
        View view = find(idName);
        if (view == null) {
            throw new IllegalArgumentException("no visible view " + idName);
        }
        if (!view.performClick()) {
            long now = SystemClock.uptimeMillis();
            float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        }
        return settle(1000);
    }

    /** Taps the Nth (from 1) visible view with that id in the top window that has one, counted from the top left. */
    public Phone tap(String idName, int n) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        List<View> found = new ArrayList<>();
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0 && found.isEmpty() && id != 0; i--) {
            withId(windows.get(i), id, found);
        }
        found.sort(java.util.Comparator.comparingInt((View v) -> onScreen(v)[1]).thenComparingInt(v -> onScreen(v)[0]));
        if (n < 1 || n > found.size()) {
            throw new IllegalArgumentException(found.size() + " visible views " + idName);
        }
        press(found.get(n - 1));
        return settle(1000);
    }

    private static void withId(View view, int id, List<View> found) {
        if (view.isShown() && view.getId() == id) {
            found.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            withId(((ViewGroup) view).getChildAt(i), id, found);
        }
    }

    private static int[] onScreen(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location;
    }

    /** Moves the list (or other scrolling view) with that id on by half its height, as a finger's swipe up does. */
    public Phone scroll(String idName) {
        View view = find(idName);
        if (view == null) {
            throw new IllegalArgumentException("no visible view " + idName);
        }
        if (view instanceof AbsListView) {
            ((AbsListView) view).scrollListBy(view.getHeight() / 2);
        } else {
            view.scrollBy(0, view.getHeight() / 2);
        }
        return settle(500);
    }

    /** Answers the system's permission prompt, if one shows, as a person does: allow or deny. */
    public Phone answerPermissions(boolean allow) {
        if (prompt == null) {
            return this;
        }
        String[] names = prompt.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[names.length];
        if (allow) {
            shadowOf(app).grantPermissions(names);
        } else {
            java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        prompt = null;
        Activity activity = activity();
        Intent data = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:",
                shadowOf(activity).getLastRequestedPermission().requestCode, Activity.RESULT_OK, data);
        stack.get(stack.size() - 1).resume().windowFocusChanged(true);
        return settle(1000);
    }

    public Phone type(String idName, String text) {
        ((TextView) find(idName)).setText(text);
        return settle(500);
    }

    /** Taps the visible view that shows exactly this text (a key of a number pad, a button without an id), top window first. */
    public Phone tapText(String text) {
        return tapText(text, 1000);
    }

    /** As {@link #tapText(String)}, then lets the clock go on by the given time. */
    public Phone tapText(String text, long settle) {
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View view = withText(windows.get(i), text);
            if (view != null) {
                press(view);
                return settle(settle);
            }
        }
        throw new IllegalArgumentException("no visible text " + text);
    }

    /** A finger on a view lands on what takes the tap: the view, the card around it or the list row. */
    private static void press(View view) {
        while (!view.isClickable() && view.getParent() instanceof View && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        if (view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
    }

    /** The shown text view, in this view or below it, that shows exactly this text. */
    public static View withText(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The screens outside the app that the app has opened (system settings, app market, pickers), oldest first. */
    public List<Intent> outside() {
        return outside;
    }

    public Phone back() {
        View top = topWindow();
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        return settle(1000);
    }

    /** HOME: the top activity goes to the background (paused, stopped); {@link #reopen()} brings it back. */
    public Phone home() {
        stack.get(stack.size() - 1).pause().stop();
        return settle(1000);
    }

    public Phone reopen() {
        stack.get(stack.size() - 1).restart().resume().topActivityResumed(true).windowFocusChanged(true);
        return settle(1000);
    }

    /** Gives the top window (e.g. a dialog just shown) the input focus, as the system does on a phone. */
    public Phone focus() {
        focused = topWindow();
        focused.dispatchWindowFocusChanged(true);
        return settle(1000);
    }

    /** Gives the focus to the top window if it is new since the last focus, as the system does when a window shows. */
    public Phone focusNew() {
        return topWindow() == focused ? this : focus();
    }

    private int displayHeight;

    /** Shows or hides the soft keyboard as the app last asked the input method: shown, it takes the lower half of the display. */
    public Phone keyboard() {
        android.view.Display display = org.robolectric.shadows.ShadowDisplay.getDefaultDisplay();
        if (displayHeight == 0) {
            displayHeight = display.getHeight();
        }
        android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        int height = shadowOf(imm).isSoftInputVisible() ? displayHeight / 2 : displayHeight;
        if (height == display.getHeight()) {
            return this;
        }
        shadowOf(display).setHeight(height);
        activity().getWindow().getDecorView().getViewTreeObserver().dispatchOnGlobalLayout();
        return settle(500);
    }

    /** The visible view with that id name, else with that tag (a home tab's indicator: info, game, friend), from the top window down. */
    public View find(String idName) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View view = id != 0 ? windows.get(i).findViewById(id) : null;
            view = view != null ? view : windows.get(i).findViewWithTag(idName);
            if (view != null && view.isShown()) {
                return view;
            }
        }
        return null;
    }

    /**
     * The texts that show, window by window, and the latest toast: the first time after it showed, and then while it
     * shows (2 s, or 3.5 s for a long one), as the app's animated toasts move the clock past that at once.
     */
    public String texts() {
        StringBuilder sb = new StringBuilder();
        for (View window : windows()) {
            collect(window, sb);
        }
        noteToast();
        boolean unprinted = toastsPrinted != toasts;
        toastsPrinted = toasts;
        if (ShadowToast.getLatestToast() != null && (unprinted || SystemClock.uptimeMillis() - toastShownAt
                < (ShadowToast.getLatestToast().getDuration() == android.widget.Toast.LENGTH_LONG ? 3500 : 2000))) {
            sb.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        return sb.toString();
    }

    public File screenshot(File dir) throws Exception {
        View top = topWindow();
        dir.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, top.getWidth()), Math.max(1, top.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View window : windows()) {
            draw(window, canvas);
        }
        File file = new File(dir, String.format("screen-%03d.png", ++shots));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private void collect(View view, StringBuilder sb) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String name = view.getId() > 0 ? idName(view.getId()) : "";
            sb.append(name.isEmpty() ? "" : "[" + name + "] ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), sb);
            }
        }
    }

    private String idName(int id) {
        try {
            return app.getResources().getResourceEntryName(id);
        } catch (Exception e) {
            return "";
        }
    }

    private View topWindow() {
        List<View> windows = windows();
        return windows.get(windows.size() - 1);
    }

    @SuppressWarnings("unchecked")
    private List<View> windows() {
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            Field field = global.getDeclaredField("mViews");
            field.setAccessible(true);
            List<View> views = new ArrayList<>();
            Activity top = activity();
            List<View> hidden = new ArrayList<>();
            for (ActivityController<? extends Activity> controller : stack) {
                if (controller.get() != top) {
                    hidden.add(controller.get().getWindow().getDecorView());
                }
            }
            for (View view : (List<View>) field.get(instance)) {
                Activity owner = owner(view.getContext());
                if (view.isShown() && !hidden.contains(view) && (owner == null || owner == top)) {
                    views.add(view);
                }
            }
            return views;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The activity whose window or dialog this is; null for the app's own windows. */
    private static Activity owner(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** Runs the activities and services that the app has started since the last step, and closes the finished ones. */
    private void runStarted() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            startActivity(intent);
        }
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            startService(intent);
        }
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            stopService(intent);
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i).get();
            if (activity.isFinishing() || activity.isDestroyed()) {
                finish(i);
            }
        }
    }

    private void startActivity(Intent intent) {
        if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction()) && prompt == null && activity() != null) {
            prompt = intent;
            stack.get(stack.size() - 1).pause().windowFocusChanged(false);
            return;
        }
        Class<? extends Activity> type = componentClass(intent);
        if (type == null) {
            outside.add(intent);
            return;
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                stack.get(i).get().finish();
            }
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).get().getClass() == type) {
                    for (int j = stack.size() - 1; j > i; j--) {
                        stack.get(j).get().finish();
                    }
                    stack.get(i).newIntent(intent);
                    return;
                }
            }
        }
        Activity top = activity();
        if (top != null && !top.isFinishing()) {
            stack.get(stack.size() - 1).pause().stop();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        // Only the activity at the bottom of the task is its root (Robolectric takes every activity for one).
        shadowOf(controller.get()).setIsTaskRoot(stack.isEmpty());
        stack.add(controller);
        stackIntents.add(intent);
        controller.setup();
    }

    private void finish(int index) {
        ActivityController<? extends Activity> controller = stack.remove(index);
        Intent intent = stackIntents.remove(index);
        boolean wasTop = index == stack.size();
        if (index == 0 && !stack.isEmpty()) {
            shadowOf(stack.get(0).get()).setIsTaskRoot(true);
        }
        Activity finished = controller.get();
        if (!finished.isDestroyed()) {
            if (wasTop) {
                controller.pause();
            }
            controller.stop().destroy();
        }
        if (wasTop && !stack.isEmpty()) {
            ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
            Activity caller = below.get();
            if (!caller.isFinishing()) {
                try {
                    shadowOf(caller).receiveResult(intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
                } catch (RuntimeException notForResult) {
                    // the caller did not ask for a result
                }
                below.restart().resume().topActivityResumed(true).windowFocusChanged(true);
            }
        }
    }

    /** A service the app stopped ends (onDestroy), as the system ends it. */
    private void stopService(Intent intent) {
        for (int i = services.size() - 1; intent.getComponent() != null && i >= 0; i--) {
            if (services.get(i).getClass().getName().equals(intent.getComponent().getClassName())) {
                services.remove(i).onDestroy();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        try {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Service service = Robolectric.buildService(type, intent).create().startCommand(0, services.size() + 1).get();
            services.add(service);
        } catch (ClassNotFoundException | NullPointerException e) {
            // a service outside the app
        }
    }

    @SuppressWarnings("unchecked")
    private Class<? extends Activity> componentClass(Intent intent) {
        if (intent.getComponent() == null) {
            return null;
        }
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
