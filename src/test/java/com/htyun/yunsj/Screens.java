/*
 * A static initializer starts the signalling and HTTP servers once per JVM on loopback and
 * publishes their addresses as the system properties yunsj.signal and yunsj.host. launch builds
 * the intent from the extra strings and takes the activity to resumed. find, tap and visibleTexts
 * walk the view tree of the screen and of its shown dialogs. advance and idle drive the main
 * looper, while waitFor mixes idling with real sleeps for results that come from other threads.
 */
package com.htyun.yunsj;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import io.flutter.plugins.baidu.Device;
import io.flutter.plugins.baidu.DeviceAdapter;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.backend.Backend;
import standin.signal.SignalServer;

/** Test helpers: the stand-in servers on loopback, started once, and ways to drive a screen. */
public final class Screens {
    public static final SignalServer SIGNAL;
    public static final Backend BACKEND;

    static {
        // Port 0 lets the OS pick a free port, so repeated runs do not clash; the chosen port is
        // read back through url() and port().
        SIGNAL = SignalServer.start(0);
        System.setProperty("yunsj.signal", SIGNAL.url());
        try {
            BACKEND = Backend.start(0);
        } catch (java.io.IOException e) {
            // A static initializer cannot throw the checked IOException; wrapped this way, the
            // failure makes every later use of Screens end in NoClassDefFoundError.
            throw new ExceptionInInitializerError(e);
        }
        System.setProperty("yunsj.host", "http://localhost:" + BACKEND.port() + "/");
    }

    private Screens() {
    }

    /** A device of account token-10001 as the backend now holds it, read from the device list. */
    public static com.google.gson.JsonObject device(String code) throws java.io.IOException {
        // A non-2xx reply makes getInputStream throw an IOException, which this method passes on.
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("yunsj.host") + "userProduct/list").openConnection();
        connection.setRequestProperty("Authorization", "token-10001");
        try (InputStream in = connection.getInputStream()) {
            com.google.gson.JsonObject reply = com.google.gson.JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            for (com.google.gson.JsonElement device : reply.getAsJsonArray("data")) {
                // Matches on the code field; a device entry without one throws
                // NullPointerException from get(...).getAsString().
                if (device.getAsJsonObject().get("code").getAsString().equals(code)) {
                    return device.getAsJsonObject();
                }
            }
        }
        // Reached when no device has the code; the error message is the code itself.
        throw new AssertionError(code);
    }

    /** Starts a screen with the extras given as "key=value" (a String), "key:int=1" or "key:bool=true". */
    public static <T extends Activity> ActivityController<T> launch(Class<T> screen, String... extras) {
        try {
            // a new test is a new process: no tap was taken before it
            java.lang.reflect.Field last = io.flutter.plugins.util.ClickUtil.class.getDeclaredField("sLastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), screen);
        for (String extra : extras) {
            // Splits at the first '=', so a value may contain '=': "url=a=b" puts "a=b" under url.
            // An extra with no '=' gives -1, and substring throws.
            int eq = extra.indexOf('=');
            String key = extra.substring(0, eq);
            String value = extra.substring(eq + 1);
            if (key.endsWith(":int")) {
                // Example: "count:int=3" puts the int 3 under "count", and a non-number throws
                // NumberFormatException. A ":bool" value other than "true" in any case becomes
                // false.
                intent.putExtra(key.substring(0, key.length() - 4), Integer.parseInt(value));
            } else if (key.endsWith(":bool")) {
                intent.putExtra(key.substring(0, key.length() - 5), Boolean.parseBoolean(value));
            } else {
                intent.putExtra(key, value);
            }
        }
        // setup() runs create, start, post-create, resume and visible, so the screen is fully
        // shown when this returns.
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** Runs the main looper, in real time for the stand-ins' answers, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is 10 s of real time. The condition is checked after each idle, so one that
        // already holds returns after a single idle.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 10 s");
            }
            try {
                // The 20 ms sleep gives background threads time to post their results to the
                // looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the screen's clock run on by the given time (its timers and delayed posts). */
    public static void advance(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /** Runs what is due on the main looper now. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Destroys the screen unless it is destroyed already. */
    public static void close(ActivityController<?> screen) {
        // Skips a screen that is already destroyed, so a test may close one the code has finished
        // itself; a null controller is ignored.
        if (screen != null && !screen.get().isDestroyed()) {
            screen.pause().stop().destroy();
        }
    }

    public static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The latest toast's text, from Toast.makeText or utilcode's ToastUtils (which sets its own view). */
    public static String toast() {
        idle();
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : textOf(toast);
    }

    /** A toast's text from utilcode's ToastUtils (which sets its own view); for Toast.makeText, the latest toast's. */
    public static String textOf(Toast toast) {
        // The fallback reads the latest toast's text, not necessarily this toast's. When looping
        // over all toasts, only those whose view has a message child give their own text.
        View message = toast.getView() == null ? null : toast.getView().findViewById(android.R.id.message);
        return message instanceof TextView ? ((TextView) message).getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /** The first shown view under the root that has the id (an Integer) or shows the text (any text when null). */
    public static View find(View view, Object textOrId) {
        // A hidden view hides its whole subtree, so nothing under it can match.
        if (!view.isShown()) {
            return null;
        }
        // A text view matches on its exact text, or on any non-empty text when the argument is
        // null. Any view matches when the argument is an Integer equal to its id. The search is
        // depth-first in child order, so the first match wins; find(root, R.id.ok) and find(root,
        // "OK") both follow this order.
        if (view instanceof TextView && (textOrId == null ? ((TextView) view).length() > 0
                : textOrId.equals(((TextView) view).getText().toString())) || textOrId != null && textOrId.equals(view.getId())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), textOrId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps what shows the text (or has the id): in the newest open dialog first, then on the screen. */
    public static void tap(Activity activity, Object textOrId) {
        View view = null;
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Dialogs are searched newest first, and the screen only when none of them matches, since
        // a dialog covers the screen.
        for (int i = dialogs.size() - 1; i >= 0 && view == null; i--) {
            if (dialogs.get(i).isShowing()) {
                view = find(dialogs.get(i).getWindow().getDecorView(), textOrId);
            }
        }
        if (view == null) {
            view = find(activity.getWindow().getDecorView(), textOrId);
        }
        if (view == null) {
            throw new AssertionError("nothing shows " + textOrId + ": " + visibleTexts(activity));
        }
        // Climbs to the nearest ancestor with a click listener, so tapping a label inside a
        // clickable row clicks the row; with no such ancestor the climb leaves the view tree and
        // throws.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Idles afterwards so work posted by the click runs before the next check.
        idle();
    }

    /** Opens the screen's drawer from its floating menu button. */
    public static void openDrawer(Activity activity) {
        activity.findViewById(R.id.float_menu).performClick();
        // One simulated second covers the 500 ms slide, so the animation has ended when the
        // translation is checked.
        advance(Duration.ofSeconds(1));
        if (activity.findViewById(R.id.drawerLayout).getTranslationX() != 0f) {
            throw new AssertionError("the drawer did not open");
        }
    }

    /** Scrolls the drawer's device list to the device and taps it. */
    public static void tapDevice(Activity activity, String name) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        List<Device> devices = ((DeviceAdapter) list.getAdapter()).getData();
        int position = 0;
        // Stops at the first device with that name. With no match, position equals the size,
        // findViewHolderForAdapterPosition gives null and the error below names the device.
        while (position < devices.size() && !devices.get(position).getName().equals(name)) {
            position++;
        }
        list.scrollToPosition(position);
        // scrollToPosition only requests a layout; advancing the looper lets that layout run, so
        // the row's holder exists.
        advance(Duration.ofMillis(100));
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        if (row == null) {
            throw new AssertionError("no row for " + name);
        }
        row.itemView.performClick();
        idle();
    }

    /** The texts a user sees: the screen's and its open dialogs' visible text views. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        // Dialog texts come after the screen's, in the order the dialogs were shown.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getWindow() != null) {
                collect(dialog.getWindow().getDecorView(), texts);
            }
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        // Empty text views are left out, so the list holds only text a user can read.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
