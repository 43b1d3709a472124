/*
 * Inflates every layout resource listed in R.layout under the app theme. Failures are collected
 * rather than thrown at the first, so a single run reports every broken layout together with the
 * deepest cause of each.
 */
package com.selbevik.ihg;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every layout under res/layout inflates: custom view classes exist and every attribute is understood. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsInflateTest {

    @Test
    public void everyLayoutInflatesWithTheAppTheme() throws Exception {
        // Wrapping the application in AppTheme lets theme attributes referenced by the layouts
        // resolve during inflation.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(context);
        List<String> failures = new ArrayList<String>();
        // Reflection over the generated R.layout class: each public static field holds one layout
        // id, read with getInt(null).
        Field[] layouts = R.layout.class.getFields();
        for (Field layout : layouts) {
            try {
                // The FrameLayout parent only supplies LayoutParams for the root, since
                // attachToRoot is false; the inflated view is dropped.
                inflater.inflate(layout.getInt(null), new FrameLayout(context), false);
            } catch (Throwable e) {
                Throwable cause = e;
                // Inflation errors usually wrap the real reason, so the chain is walked to its
                // last cause and both the outer error and that cause are reported.
                while (cause.getCause() != null) {
                    cause = cause.getCause();
                }
                failures.add(layout.getName() + ": " + e + " <- " + cause);
            }
        }
        // Guards against a vacuous pass if no layout fields were found.
        assertTrue("no layouts found", layouts.length > 0);
        assertTrue(failures.size() + " layouts fail:\n" + String.join("\n", failures), failures.isEmpty());
    }
}
