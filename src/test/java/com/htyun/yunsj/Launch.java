/*
 * Runs as a single JUnit test under Robolectric. It resolves the class name, has Screens parse the
 * extras and start the activity, and runs the main looper for the requested seconds. It then
 * prints the screen's visible texts and every toast the application showed.
 */
package com.htyun.yunsj;

import android.app.Activity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The README's start command: starts the stand-in servers on loopback and launches the screen named by
 * -Dscreen (a class name; "io.flutter.plugins." may be left out) with the extras in -Dextras
 * ("key=value;key:int=1;key:bool=true"), then prints what the screen shows and its log.
 * Not part of the test run (pom.xml excludes it); run it with -Dtest=Launch.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    @SuppressWarnings("unchecked")
    public void screen() throws Exception {
        ShadowLog.stream = System.out;
        String name = System.getProperty("screen", "com.chuanchuanyun.android.jsq_project.MainActivity");
        // A name with at most one dot gets the prefix: "view.Foo" becomes
        // "io.flutter.plugins.view.Foo", while "a.b.C" is used as given.
        if (!name.contains(".") || name.indexOf('.') == name.lastIndexOf('.')) {
            name = "io.flutter.plugins." + name;
        }
        String extras = System.getProperty("extras", "");
        // Class.forName throws if the name does not resolve. The cast is unchecked, so a class
        // that is not an activity fails only when launched.
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(name);
        Activity activity = Screens.launch(screen, extras.isEmpty() ? new String[0] : extras.split(";")).get();
        long seconds = Long.getLong("seconds", 5);
        // Each turn advances the simulated clock by 100 ms and sleeps 100 ms of real time, so
        // delayed posts fire and replies from the loopback servers can arrive; -Dseconds=5 gives
        // 50 turns.
        for (long i = 0; i < seconds * 10; i++) {
            Screens.advance(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        System.out.println("=== " + name + (activity.isFinishing() ? " (closed)" : ""));
        System.out.println("shows: " + Screens.visibleTexts(activity));
        for (android.widget.Toast toast : org.robolectric.Shadows.shadowOf(activity.getApplication()).getShownToasts()) {
            System.out.println("toast: " + Screens.textOf(toast));
        }
    }
}
