package me.core.app.im;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.os.Process;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import me.core.app.im.manager.DTApplication;

/**
 * Does the host's part of a start: the application (Robolectric's TestDTApplication), the launcher activity (or
 * -Dstart.activity=class), each activity the program starts, the taps -Dstart.taps=id,id; then
 * prints the screen it settles on and writes it to target/start-NAME.png.
 * Run: mvn -B test -Dtest=StartHarness [-Dstart.activity=…] [-Dstart.taps=…]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartHarness {
    private static final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** follow() or tap() closed a finished top, and no tap or start came since. */
    private static boolean closedByApp;

    @Test
    public void start() throws Exception {
        // Frames only as the clock moves: the splash redraws until it leaves, which never ends an idle().
        ShadowChoreographer.setPaused(true);
        String name = System.getProperty("start.activity", "");
        Activity screen = boot(name.isEmpty() ? null : new Intent().setClassName(RuntimeEnvironment.getApplication(), name));
        for (String id : System.getProperty("start.taps", "").split(",")) {
            if (!id.isEmpty()) {
                screen = tap(screen, id);
            }
        }
        System.out.println(describe(screen));
        png(screen);
    }

    /** Grants what the manifest asks for (a user who allows all), starts intent or the launcher, follows. */
    public static Activity boot(Intent intent) throws Exception {
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        stack.removeIf(c -> c.get().getApplication() != app);
        String[] asked = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        if (asked != null) {
            shadowOf(app).grantPermissions(asked);
        }
        // The device's storage is mounted, as a phone's is.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        if (intent == null) {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            assertNotNull("no launcher activity in the manifest", intent);
        }
        return follow(start(intent));
    }

    /**
     * Taps the first view with the id name that shows on screen as a finger does ("id=text" types text into it): a touch,
     * DOWN then UP sent to the window at the centre of the part of the view that shows, which what the finger meets there
     * takes (a list row's click comes from the list); a scrolling view is scrolled to the view first; a view that doesn't
     * show (hidden, 0 wide or high, or outside the window, as on a pager's other page) takes no tap and no text, a disabled
     * view no tap, a disabled field no text. A finished screen over it closes first; then follows where the tap leads.
     */
    public static Activity tap(Activity screen, String idName) throws Exception {
        settle(screen);
        closedByApp = false;
        String[] typed = idName.split("=", 2);
        int id = screen.getResources().getIdentifier(typed[0], "id", screen.getPackageName());
        View view = firstShown(screen.getWindow().getDecorView(), id);
        if (view == null) {
            view = screen.findViewById(id);
        }
        assertNotNull("no view " + typed[0] + " on " + screen.getClass().getSimpleName(), view);
        // A finger first scrolls a scrolling view (not a pager) until the view is inside the window.
        framed(view);
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        TextView field = typed.length == 2 ? editText(view) : null;
        if (!shown(view) || field != null && !(shown(field) && field.isEnabled()) || typed.length == 1 && view.isClickable() && !view.isEnabled()) {
            System.out.println("tap: " + idName + " doesn't show or is disabled; it takes no tap and no text");
        } else if (typed.length == 2) {
            field.setText(typed[1]);
        } else {
            tap(view);
        }
        return follow(screen);
    }

    /**
     * A finger on the view in the window it shows in (a dialog's too): DOWN, the looper runs, UP 60 ms later, sent to the
     * window at the centre of what shows of the view; a scrolling view is scrolled to the view first.
     */
    public static void tap(View view) {
        framed(view);
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        assertTrue("the view doesn't show", shown(view));
        Rect part = new Rect();
        view.getGlobalVisibleRect(part);
        long down = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            if (action == MotionEvent.ACTION_UP) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
            }
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, part.exactCenterX(), part.exactCenterY(), 0);
            view.getRootView().dispatchTouchEvent(event);
            event.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Shown as a finger sees it: it and its ancestors visible, each with a width and a height on screen, part of it inside the window. */
    private static boolean shown(View v) {
        framed(v);
        for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            if (p.getWidth() == 0 || p.getHeight() == 0) {
                return false;
            }
        }
        return v.isShown() && v.getGlobalVisibleRect(new Rect());
    }

    /**
     * A finger taps what the window's frame lays out: a change made since, or a full-screen window's content laid out at
     * another size than the screen's, is laid out first.
     */
    private static void framed(View v) {
        View root = v.getRootView();
        boolean full = root.getLayoutParams() == null || root.getLayoutParams().width == -1 && root.getLayoutParams().height == -1;
        int width = full ? v.getResources().getDisplayMetrics().widthPixels : root.getWidth();
        int height = full ? v.getResources().getDisplayMetrics().heightPixels : root.getHeight();
        if (root.isLayoutRequested() || root.getWidth() != width || root.getHeight() != height) {
            root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            root.layout(root.getLeft(), root.getTop(), root.getLeft() + width, root.getTop() + height);
        }
    }

    /** The first view with the id that shows, in findViewById's order. */
    private static View firstShown(View v, int id) {
        if (v.getId() == id && shown(v)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = firstShown(((ViewGroup) v).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The view itself if it shows text, else the first text field inside it. */
    private static TextView editText(View v) {
        if (v instanceof TextView) {
            return (TextView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView found = editText(((ViewGroup) v).getChildAt(i));
            if (found instanceof android.widget.EditText) {
                return found;
            }
        }
        return null;
    }

    /**
     * Waits (a minute at most) for the core the app loads on its own thread, which it routes after, settles the screens
     * (see settle), then runs the main looper (10 s of its clock) and starts each activity the program asked for. A top
     * the app finished closes at once, as Android closes it: the one below gets its result and comes to the front.
     */
    public static Activity follow(Activity screen) throws Exception {
        for (long end = System.currentTimeMillis() + 60000; !DTApplication.loadCoreOK && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        screen = settle(screen);
        for (int hop = 0; hop < 20; hop++) {
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                Thread.sleep(10);
            }
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null && topFinishing()) {
                screen = close();
                closedByApp = true;
            } else if (next == null) {
                return screen;
            } else if (next.getComponent() != null) {
                screen = start(next);
            }
        }
        return screen;
    }

    private static Activity start(Intent intent) throws Exception {
        closedByApp = false;
        // As Android does: one started for a result (by the screen in front) knows that screen as its calling activity, and
        // every screen gets a parcelled copy of the intent, so its extras are copies of the caller's.
        IntentForResult asked = stack.isEmpty() ? null : shadowOf(stack.get(stack.size() - 1).get()).peekNextStartedActivityForResult();
        ComponentName caller = null;
        if (asked != null && asked.intent == intent) {
            shadowOf(stack.get(stack.size() - 1).get()).getNextStartedActivityForResult();
            caller = asked.requestCode >= 0 ? stack.get(stack.size() - 1).get().getComponentName() : null;
        }
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        intent = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        intent.setExtrasClassLoader(StartHarness.class.getClassLoader());
        ActivityInfo info = intent.resolveActivityInfo(RuntimeEnvironment.getApplication().getPackageManager(), 0);
        boolean singleTask = info != null && info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK;
        if (!stack.isEmpty()) {
            ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
            // One the manifest makes singleTask that is already the resumed top takes the intent as Android delivers it there:
            // it pauses, takes the intent and resumes (it doesn't stop).
            if (singleTask && !top.get().isFinishing() && top.get().getClass().getName().equals(intent.getComponent().getClassName())) {
                top.pause().newIntent(intent).resume();
                return top.get();
            }
            top.pause().stop();
        }
        // A finished activity is destroyed and leaves the stack, as Android does (the ones below the top were stopped already).
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).get().isFinishing()) {
                stack.remove(i).destroy();
            }
        }
        // One the manifest makes singleTask, already open below the top, takes the intent and comes to the front; those above it close.
        for (int i = 0; singleTask && i < stack.size(); i++) {
            ActivityController<? extends Activity> open = stack.get(i);
            if (open.get().getClass().getName().equals(intent.getComponent().getClassName())) {
                while (stack.size() > i + 1) {
                    ActivityController<? extends Activity> above = stack.remove(stack.size() - 1);
                    above.get().finish();
                    above.destroy();
                }
                open.newIntent(intent).restart().resume();
                return open.get();
            }
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        shadowOf(controller.get()).setCallingActivity(caller);
        controller.setup();
        stack.add(controller);
        return controller.get();
    }

    /**
     * The top activity, finished, closes: the one below, which started it for a result, gets that result and comes to the
     * front. One the app finished that follow() or tap() closed already (no tap or start since, none finished in front) is
     * gone: the screen in front stays.
     */
    public static Activity back() throws Exception {
        Activity front = closedByApp && !topFinishing() ? stack.get(stack.size() - 1).get() : close();
        closedByApp = false;
        return follow(front);
    }

    /**
     * As time passes on Android: a finished activity below the top is destroyed (it was stopped already); a finished top
     * closes as back() closes it.
     */
    private static Activity settle(Activity screen) {
        for (int i = stack.size() - 2; i >= 0; i--) {
            if (stack.get(i).get().isFinishing()) {
                stack.remove(i).destroy();
            }
        }
        if (topFinishing()) {
            screen = close();
            closedByApp = true;
        }
        return screen;
    }

    private static boolean topFinishing() {
        return stack.size() > 1 && stack.get(stack.size() - 1).get().isFinishing();
    }

    private static Activity close() {
        ActivityController<? extends Activity> top = stack.remove(stack.size() - 1);
        ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
        // As Android does: the top pauses, the one below comes to the front, then the top stops and is destroyed.
        top.pause();
        try {
            shadowOf(below.get()).receiveResult(top.getIntent(), shadowOf(top.get()).getResultCode(), shadowOf(top.get()).getResultIntent());
        } catch (NullPointerException e) {
            // One a test opened itself (boot) was started by no screen: there is none to give a result to.
            if (!String.valueOf(e.getMessage()).startsWith("No intent matches")) {
                throw e;
            }
        }
        below.restart().resume();
        top.stop().destroy();
        return below.get();
    }

    /**
     * The user presses Home (away) or comes back to the app: Android reports the app's process as cached or in front,
     * and the screen in front pauses and stops, or restarts and resumes (then follow).
     */
    public static Activity away(boolean away) throws Exception {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(RuntimeEnvironment.getApplication().getPackageName(), Process.myPid(), null);
        process.importance = away ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED : ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
        ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
        return away ? top.pause().stop().get() : follow(top.restart().resume().get());
    }

    /** Finishes and destroys every activity started so far, as when the user leaves the app. */
    public static void closeAll() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            c.get().finish();
            if (i == stack.size() - 1) {
                c.pause().stop();
            }
            c.destroy();
        }
        stack.clear();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity's name, then each shown view that has an id or a text, as "Class #id "text"". */
    public static String describe(Activity screen) {
        StringBuilder sb = new StringBuilder("== " + screen.getClass().getName() + "\n");
        describe(screen.getWindow().getDecorView(), sb, "");
        return sb.toString();
    }

    private static void describe(View v, StringBuilder sb, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = null;
        if (v.getId() != View.NO_ID) {
            try {
                id = v.getResources().getResourceEntryName(v.getId());
            } catch (RuntimeException e) {
                id = Integer.toHexString(v.getId());
            }
        }
        CharSequence text = v instanceof TextView ? ((TextView) v).getText() : null;
        boolean hasText = text != null && text.length() > 0;
        if (id != null || hasText) {
            sb.append(indent).append(v.getClass().getSimpleName()).append(id != null ? " #" + id : "")
                    .append(hasText ? " \"" + text + "\"" : "").append('\n');
            indent += "  ";
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                describe(g.getChildAt(i), sb, indent);
            }
        }
    }

    /** Draws the window into target/start-NAME.png and returns the file. */
    public static File png(Activity screen) throws Exception {
        View decor = screen.getWindow().getDecorView();
        if (decor.getWidth() == 0) {
            int w = screen.getResources().getDisplayMetrics().widthPixels;
            int h = screen.getResources().getDisplayMetrics().heightPixels;
            decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, w, h);
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target", "start-" + screen.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to " + file.getAbsolutePath());
        return file;
    }
}
