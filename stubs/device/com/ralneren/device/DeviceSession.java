// Stand-in for an Android device running the app: Robolectric runs the app (SDK 35, native
// graphics) and this session plays the device, the user and the other apps. It starts the launcher
// activity (or --start), runs the steps and prints the screen after each; meanwhile it starts the
// activities and services the app starts, keeps the back stack, answers permission requests and
// purchase screens, prints the intents that leave the app and the last texts of a screen that
// closes, and lets due alarms fire while time passes.
package com.ralneren.device;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsSeekBar;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.internal.view.menu.MenuBuilder;
import com.android.vending.billing.BillingStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = DeviceApplication.class, shadows = DevicePackageManager.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceSession {

    /** Real time the device lets pass after the start and after each step. */
    private static final long SETTLE_MS = 600;
    private static volatile Throwable backgroundCrash;
    private static volatile String crashThread;

    /** An activity on the back stack. */
    private static class Screen {
        final ActivityController<? extends Activity> controller;
        final int requestCode;
        boolean resumed = true;

        Screen(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }

        Activity activity() {
            return controller.get();
        }
    }

    private Device options;
    private Application app;
    private final List<Screen> stack = new ArrayList<Screen>();
    private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<String, ServiceController<? extends Service>>();
    private final Set<Object> answered = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
    private int startId;
    private int toastsSeen;

    /** An exception no thread of the app catches ends the app, as on a device (called as the app starts). */
    static void watchCrashes() {
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                crashThread = t.getName();
                backgroundCrash = e;
            }
        });
    }

    @Test
    public void run() throws Exception {
        options = Device.options();
        app = RuntimeEnvironment.getApplication();
        try {
            start();
            pass(2 * SETTLE_MS, false);
            printScreen();
            for (String step : options.steps) {
                System.out.println();
                System.out.println("== " + step);
                String failure = step(step);
                if (failure != null) {
                    System.out.println("!! step failed: " + failure);
                    throw new AssertionError(Device.REPORTED);
                }
                pass(SETTLE_MS, false);
                printScreen();
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Throwable e) {
            System.out.println("!! the app crashed (main thread):");
            e.printStackTrace(System.out);
            throw new AssertionError(Device.REPORTED);
        } finally {
            System.out.flush();
        }
    }

    /** The launcher activity, or --start with its extras (an activity or a service of the app). */
    private void start() throws Exception {
        Intent intent;
        if (options.start == null) {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        } else {
            intent = new Intent().setClassName(app, options.start);
            for (Map.Entry<String, String> extra : options.extras.entrySet()) {
                if (extra.getValue().contains(",")) {
                    intent.putExtra(extra.getKey(), extra.getValue().split(","));
                } else {
                    intent.putExtra(extra.getKey(), extra.getValue());
                }
            }
        }
        if (intent == null) {
            throw new IllegalStateException("the manifest has no launcher activity");
        }
        Class<?> cls;
        try {
            cls = Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            System.out.println("!! --start: the app has no class " + options.start);
            throw new AssertionError(Device.REPORTED);
        }
        if (Service.class.isAssignableFrom(cls)) {
            startService(intent);
        } else {
            open(intent, -1);
        }
    }

    // ---- steps

    /** Runs one step; returns why it failed, or null. */
    private String step(String step) throws Exception {
        if (step.equals("back")) {
            View root = topWindow();
            if (root == null) {
                return "no screen is open";
            }
            long t = SystemClock.uptimeMillis();
            root.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
            root.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
            return null;
        }
        String arg = step.substring(step.indexOf(':') + 1);
        if (step.startsWith("wait:")) {
            pass((long) (Double.parseDouble(arg) * 1000), true);
            return null;
        }
        if (step.startsWith("shot:")) {
            return shot(new File(arg));
        }
        Activity activity = stack.isEmpty() ? null : top().activity();
        if (activity == null) {
            return "no screen is open";
        }
        if (step.startsWith("menu:")) {
            if (topDialog() != null) {
                return "a dialog is open";
            }
            MenuItem item = optionsMenu(activity).findItem(idOf(arg));
            if (item == null || !item.isVisible() || !item.isEnabled()) {
                return "the options menu has no item " + arg;
            }
            // The item is selected directly, without the options panel ever being shown, on a menu
            // that optionsMenu builds afresh.
            activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
            return null;
        }
        if (arg.matches("\\d+,\\d+")) {
            String[] xy = arg.split(",");
            Dialog dialog = topDialog();
            Rect frame = dialog == null ? new Rect() : frame(dialog);
            touch(topWindow(), Float.parseFloat(xy[0]) - frame.left, Float.parseFloat(xy[1]) - frame.top);
            return null;
        }
        View view = null;
        for (View root : windows()) {
            view = arg.length() > 1 && arg.startsWith("\"") && arg.endsWith("\"")
                    ? find(root, arg.substring(1, arg.length() - 1), 0) : find(root, null, idOf(arg));
            if (view != null) {
                break;
            }
        }
        if (view == null) {
            return "no view shows " + arg;
        }
        activity.onUserInteraction();
        return click(view);
    }

    /** A tap on the view: the click of it or its nearest clickable ancestor, or the item click of its list row. */
    private String click(View view) {
        for (View v = view; v != null; ) {
            ViewParent parent = v.getParent();
            if (v.isClickable()) {
                if (!v.isEnabled()) {
                    System.out.println("* the view is disabled: the tap does nothing");
                } else {
                    // performClick calls the click listener without any touch events, so touch
                    // listeners, pressed states and gesture detectors that a real tap would reach
                    // do not see it. Only tap:X,Y goes through touch dispatch.
                    v.performClick();
                }
                return null;
            }
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(v);
                // The item click goes straight to the list, skipping the row's own touch handling.
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return null;
            }
            v = parent instanceof View ? (View) parent : null;
        }
        System.out.println("* nothing there takes a tap");
        return null;
    }

    /** A real touch (down, then up) at these coordinates of the top window. */
    private static void touch(View root, float x, float y) {
        long t = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(t, t, action, x, y, 0);
            event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
            root.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** Draws the top activity's window, and the open dialog's window over it, into a PNG. */
    private String shot(File file) throws Exception {
        if (stack.isEmpty()) {
            return "no screen is open";
        }
        // Only the activity's and the dialog's windows are drawn. The status bar, the navigation
        // bar, toasts and the other windows that a device screenshot shows do not appear.
        View screen = top().activity().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        Dialog dialog = topDialog();
        if (dialog != null) {
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            if ((params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb((int) (params.dimAmount * 255), 0, 0, 0));
            }
            Rect frame = frame(dialog);
            canvas.translate(frame.left, frame.top);
            dialog.getWindow().getDecorView().draw(canvas);
        }
        File parent = file.getAbsoluteFile().getParentFile();
        parent.mkdirs();
        OutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        System.out.println("* saved " + file + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
        return null;
    }

    // ---- the device's part while time passes

    /** Lets real time pass in small slices while the main looper runs and the device does its part. */
    private void pass(long ms, boolean alarms) throws Exception {
        long end = realMillis() + ms;
        do {
            Thread.sleep(20);
            // the app's clock (Robolectric's) keeps up with the real one
            long behind = realMillis() - ShadowSystem.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(behind, 0)));
            if (backgroundCrash != null) {
                System.out.println("!! the app crashed (thread " + crashThread + "):");
                backgroundCrash.printStackTrace(System.out);
                throw new AssertionError(Device.REPORTED);
            }
            // Alarms fire only during wait: steps, each exactly when it is due. Android fires
            // alarms at any time and may defer inexact ones.
            if (alarms) {
                fireDueAlarms();
            }
            startedActivities();
            if (!stack.isEmpty()) {
                String purchase = BillingStandIn.answerPurchaseScreen(top().activity());
                if (purchase != null) {
                    System.out.println("* " + purchase);
                }
                answerPermissions(top());
            }
            finishedActivities();
            startedServices();
            shownToasts();
        } while (realMillis() < end);
    }

    /** Opens what the app started, also what an activity starts while it opens (its setup runs the main looper). */
    private void startedActivities() throws Exception {
        List<ShadowActivity.IntentForResult> started = new ArrayList<ShadowActivity.IntentForResult>();
        do {
            started.clear();
            ShadowActivity.IntentForResult next;
            while ((next = shadowOf(app).getNextStartedActivityForResult()) != null) {
                started.add(0, next);
            }
            for (ShadowActivity.IntentForResult s : started) {
                open(s.intent, s.requestCode);
            }
        } while (!started.isEmpty());
    }

    /** Starts an activity of the app on top of the stack; other intents leave the app. */
    private void open(Intent intent, int requestCode) throws Exception {
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo resolved = app.getPackageManager().resolveActivity(intent, 0);
            component = resolved == null ? null : new ComponentName(resolved.activityInfo.packageName, resolved.activityInfo.name);
        }
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            return; // the system's permission screen: answered by answerPermissions
        }
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            // Activities of other apps are only printed and nothing opens. As a result, the app's
            // top activity is neither paused nor stopped, as it would be when another app comes to
            // the front.
            System.out.println("* left the app: " + describe(intent));
            return;
        }
        Screen below = stack.isEmpty() ? null : top();
        if (below != null && below.resumed) {
            below.controller.pause();
            below.resumed = false;
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(component.getClassName());
        intent.setComponent(component);
        System.out.println("* opens " + cls.getSimpleName());
        // Each start pushes a new instance onto the stack. Launch modes and intent flags such as
        // clear-top or single-top, which Android honours, are ignored here.
        stack.add(new Screen(Robolectric.buildActivity(cls, intent).setup(), requestCode));
        if (below != null) {
            below.controller.saveInstanceState(new Bundle()).stop();
        }
    }

    /** Finished activities leave the stack; the one below comes back with the result it asked for. */
    private void finishedActivities() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Screen screen = stack.get(i);
            if (!screen.activity().isFinishing()) {
                continue;
            }
            boolean wasTop = i == stack.size() - 1;
            // what the screen showed last, e.g. a scan's count that ended within this step
            String last = texts(screen.activity().getWindow().getDecorView());
            stack.remove(i);
            if (screen.resumed) {
                screen.controller.pause();
            }
            if (wasTop) {
                screen.controller.stop();
            }
            screen.controller.destroy();
            System.out.println("* closes " + screen.activity().getClass().getSimpleName() + (last.isEmpty() ? "" : ", last texts: " + last));
            if (wasTop && !stack.isEmpty()) {
                Screen back = top();
                back.controller.restart();
                if (screen.requestCode >= 0) {
                    ShadowActivity finished = shadowOf(screen.activity());
                    shadowOf(back.activity()).callOnActivityResult(screen.requestCode, finished.getResultCode(), finished.getResultIntent());
                }
                back.controller.resume();
                back.resumed = true;
            }
        }
    }

    private void startedServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            startService(intent);
        }
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            if (intent.getComponent() != null) {
                stopService(intent.getComponent().getClassName());
            }
        }
        for (Map.Entry<String, ServiceController<? extends Service>> s : new ArrayList<Map.Entry<String, ServiceController<? extends Service>>>(services.entrySet())) {
            if (shadowOf(s.getValue().get()).isStoppedBySelf()) {
                stopService(s.getKey());
            }
        }
    }

    private void startService(Intent intent) throws Exception {
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo resolved = app.getPackageManager().resolveService(intent, 0);
            component = resolved == null ? null : new ComponentName(resolved.serviceInfo.packageName, resolved.serviceInfo.name);
        }
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            return; // another app's service (Robolectric lists binds here too): the billing stand-in answers the store's
        }
        ServiceController<? extends Service> service = services.get(component.getClassName());
        if (service == null) {
            @SuppressWarnings("unchecked")
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(component.getClassName());
            System.out.println("* starts service " + cls.getSimpleName());
            service = Robolectric.buildService(cls, intent).create();
            services.put(component.getClassName(), service);
        }
        service.withIntent(intent).startCommand(0, ++startId);
    }

    private void stopService(String cls) {
        ServiceController<? extends Service> service = services.remove(cls);
        if (service != null) {
            service.destroy();
            System.out.println("* stops service " + cls.substring(cls.lastIndexOf('.') + 1));
        }
    }

    /** The system's permission request: grants (or with --deny refuses) what is not yet granted. */
    private void answerPermissions(Screen screen) {
        ShadowActivity.PermissionsRequest request = shadowOf(screen.activity()).getLastRequestedPermission();
        if (request == null || !answered.add(request)) {
            return;
        }
        String[] permissions = request.requestedPermissions;
        int[] results = new int[permissions.length];
        StringBuilder line = new StringBuilder("* system asks for permission:");
        for (int i = 0; i < permissions.length; i++) {
            String p = permissions[i];
            if (app.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                if (options.deny) {
                    // With --deny, every missing permission is refused and marked as one whose
                    // rationale should show. The "don't ask again" state that a device reaches
                    // after repeated refusals never occurs here.
                    shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(p, true);
                } else {
                    // Without --deny, every missing permission is granted at once, with no dialog
                    // for the user to choose in.
                    shadowOf(app).grantPermissions(p);
                }
            }
            results[i] = app.checkSelfPermission(p);
            line.append(' ').append(p).append(results[i] == PackageManager.PERMISSION_GRANTED ? " granted" : " denied");
        }
        System.out.println(line);
        if (screen.resumed) {
            screen.controller.pause();
        }
        // The activity is paused and resumed around the result only when the request is answered,
        // not while it is pending. On Android, the permission dialog pauses the activity as soon
        // as it appears.
        screen.activity().onRequestPermissionsResult(request.requestCode, permissions, results);
        screen.controller.resume();
        screen.resumed = true;
    }

    /** Sends the due alarms of every alarm manager the app holds (repeating ones come again). */
    private void fireDueAlarms() {
        List<Context> contexts = new ArrayList<Context>();
        contexts.add(app);
        for (Screen screen : stack) {
            contexts.add(screen.activity());
        }
        for (ServiceController<? extends Service> service : services.values()) {
            contexts.add(service.get());
        }
        Set<AlarmManager> seen = Collections.newSetFromMap(new IdentityHashMap<AlarmManager, Boolean>());
        for (Context context : contexts) {
            AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (!seen.add(manager)) {
                continue;
            }
            ShadowAlarmManager alarms = shadowOf(manager);
            for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
                boolean wallClock = alarm.type == AlarmManager.RTC || alarm.type == AlarmManager.RTC_WAKEUP;
                long now = wallClock ? ShadowSystem.currentTimeMillis() : SystemClock.elapsedRealtime();
                if (alarm.triggerAtTime <= now) {
                    System.out.println("* alarm fires: " + (alarm.operation == null ? "listener" : describe(shadowOf(alarm.operation).getSavedIntent())));
                    alarms.fireAlarm(alarm);
                }
            }
        }
    }

    private void shownToasts() {
        List<Toast> toasts = shadowOf(app).getShownToasts();
        // Toasts are printed as soon as the app shows them, not one after another for their
        // display time as Android queues them.
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            Toast toast = toasts.get(toastsSeen);
            Object text = ReflectionHelpers.getField(Shadow.extract(toast), "text");
            System.out.println("* toast: " + (text != null ? quote(text.toString()) : texts(toast.getView())));
        }
    }

    // ---- the screen

    private void printScreen() {
        Activity activity = stack.isEmpty() ? null : top().activity();
        System.out.println("activity: " + (activity == null ? "none (no screen of the app is open)" : activity.getClass().getSimpleName()));
        Dialog dialog = topDialog();
        if (dialog != null) {
            View window = dialog.getWindow().getDecorView();
            System.out.println("dialog: " + texts(window));
            System.out.println("dialog views: " + views(window, frame(dialog)));
        }
        if (activity != null) {
            View window = activity.getWindow().getDecorView();
            System.out.println("texts: " + texts(window));
            System.out.println("views: " + views(window, new Rect()));
            StringBuilder menu = new StringBuilder();
            Menu options = optionsMenu(activity);
            for (int i = 0; i < options.size(); i++) {
                MenuItem item = options.getItem(i);
                if (item.isVisible()) {
                    menu.append(menu.length() == 0 ? "" : " ").append(idName(item.getItemId()));
                }
            }
            if (menu.length() > 0) {
                System.out.println("menu: " + menu);
            }
        }
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            System.out.println("notification: " + quote(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))
                    + " " + quote(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT))));
        }
        if (!services.isEmpty()) {
            StringBuilder running = new StringBuilder();
            for (ServiceController<? extends Service> service : services.values()) {
                running.append(running.length() == 0 ? "" : " ").append(service.get().getClass().getSimpleName());
            }
            System.out.println("services: " + running);
        }
    }

    /** The visible texts in tree order: "text", [button], [x] / [ ] checkable. */
    private static String texts(View root) {
        List<String> out = new ArrayList<String>();
        collect(root, out, null, null);
        return String.join(" ", out);
    }

    /**
     * Id names of the visible views; visible views without one that take a tap, as
     * Class[left,top][right,bottom] in screen coordinates (the window's frame is at).
     */
    private static String views(View root, Rect frame) {
        List<String> out = new ArrayList<String>();
        collect(root, null, out, frame);
        return String.join(" ", out);
    }

    private static void collect(View v, List<String> texts, List<String> views, Rect frame) {
        if (v == null || v.getVisibility() != View.VISIBLE || offScreen(v)) {
            return;
        }
        if (views != null) {
            String name = v.getId() == View.NO_ID ? null : idName(v.getId());
            if (name != null && !name.startsWith("android:")) {
                if (!views.contains(name)) {
                    views.add(name);
                }
            } else if (v.isClickable() || v instanceof AbsSeekBar) {
                int[] at = new int[2];
                v.getLocationInWindow(at);
                int x = frame.left + at[0];
                int y = frame.top + at[1];
                views.add(v.getClass().getSimpleName() + "[" + x + "," + y + "][" + (x + v.getWidth()) + "," + (y + v.getHeight()) + "]");
            }
        }
        if (texts != null && v instanceof TextView) {
            String text = ((TextView) v).getText().toString().trim();
            if (v instanceof CompoundButton) {
                texts.add((((CompoundButton) v).isChecked() ? "[x]" : "[ ]") + (text.isEmpty() ? "" : " " + quote(text)));
            } else if (!text.isEmpty()) {
                texts.add(v instanceof Button ? "[" + text.replace("\n", "\\n") + "]" : quote(text));
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts, views, frame);
            }
        }
    }

    /** The first visible view with that text (or, text null, that id) in tree order. */
    private static View find(View v, String text, int id) {
        if (v == null || v.getVisibility() != View.VISIBLE || offScreen(v)) {
            return null;
        }
        if (text == null ? v.getId() == id : v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text, id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Whether the view lies wholly outside its window (e.g. a pager's neighbouring page): the device neither shows nor touches it. */
    private static boolean offScreen(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        View root = v.getRootView();
        Rect bounds = new Rect(at[0], at[1], at[0] + v.getWidth(), at[1] + v.getHeight());
        return !bounds.isEmpty() && !Rect.intersects(bounds, new Rect(0, 0, root.getWidth(), root.getHeight()));
    }

    private Menu optionsMenu(Activity activity) {
        MenuBuilder menu = new MenuBuilder(activity);
        // A new menu is created and onCreateOptionsMenu runs on every call. Android creates the
        // options menu once, until it is invalidated, and runs only onPrepareOptionsMenu before
        // each showing.
        if (!activity.onCreateOptionsMenu(menu) || !activity.onPrepareOptionsMenu(menu)) {
            menu.clear();
        }
        return menu;
    }

    private Screen top() {
        return stack.get(stack.size() - 1);
    }

    /** The open dialog of the top activity (the last one shown), or null. */
    private Dialog topDialog() {
        Activity activity = stack.isEmpty() ? null : top().activity();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            Context owner = dialog.getContext();
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            if (dialog.isShowing() && (!(owner instanceof Activity) || owner == activity)) {
                return dialog;
            }
        }
        return null;
    }

    /** Where the window manager puts the dialog's window on the screen: by its gravity. */
    private static Rect frame(Dialog dialog) {
        View window = dialog.getWindow().getDecorView();
        DisplayMetrics screen = window.getResources().getDisplayMetrics();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        Rect frame = new Rect();
        Gravity.apply(params.gravity, window.getWidth(), window.getHeight(),
                new Rect(0, 0, screen.widthPixels, screen.heightPixels), params.x, params.y, frame);
        return frame;
    }

    /** The windows a step looks in: the open dialog first, then the screen. */
    private List<View> windows() {
        List<View> windows = new ArrayList<View>();
        Dialog dialog = topDialog();
        if (dialog != null) {
            windows.add(dialog.getWindow().getDecorView());
        }
        if (!stack.isEmpty()) {
            windows.add(top().activity().getWindow().getDecorView());
        }
        return windows;
    }

    private View topWindow() {
        List<View> windows = windows();
        return windows.isEmpty() ? null : windows.get(0);
    }

    private int idOf(String name) {
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        return id != 0 ? id : -1;
    }

    private static String idName(int id) {
        try {
            String pkg = RuntimeEnvironment.getApplication().getResources().getResourcePackageName(id);
            String name = RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id);
            return pkg.equals("android") ? "android:" + name : name;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Action and data of an intent that leaves the app (a chooser's: the inner intent's). */
    private static String describe(Intent intent) {
        if (intent == null) {
            return "?";
        }
        Intent inner = Intent.ACTION_CHOOSER.equals(intent.getAction()) ? (Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT) : null;
        if (inner != null) {
            return "chooser " + quote(String.valueOf(intent.getCharSequenceExtra(Intent.EXTRA_TITLE))) + " for " + describe(inner);
        }
        StringBuilder s = new StringBuilder(intent.getAction() == null ? "" : intent.getAction());
        if (intent.getData() != null) {
            s.append(' ').append(intent.getData());
        }
        if (intent.getPackage() != null) {
            s.append(" (package ").append(intent.getPackage()).append(')');
        }
        if (intent.getComponent() != null) {
            s.append(" (").append(intent.getComponent().flattenToShortString()).append(')');
        }
        return s.toString().trim();
    }

    private static String quote(String text) {
        return "\"" + text.trim().replace("\n", "\\n") + "\"";
    }

    private static long realMillis() {
        return Instant.now().toEpochMilli();
    }
}
