/*
 * Drives the launcher activity through create, start and resume under Robolectric. It checks that
 * the first child of the content view is a text view showing the expected title; any other first
 * view fails the cast.
 */
package com.chuanchuanyun.android.jsq_project;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void launcherStarts() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals("云手机", ((TextView) content.getChildAt(0)).getText().toString());
    }
}
