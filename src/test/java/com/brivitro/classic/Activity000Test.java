/*
 * Robolectric test of the home list screen. It checks the row count and the first row's label,
 * then waits for a row icon that arrives from another thread. Finally it clicks every row and
 * checks which activity each one starts.
 */
package com.brivitro.classic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Activity000Test {
    /**
     * setupActivity takes the screen through create, start and resume, so the list is already
     * filled when the test reads it.
     */
    private final Activity000 home = Robolectric.setupActivity(Activity000.class);

    @Test
    public void rowsShowTheStationsWithIconsAndATapOpensItsStation() throws Exception {
        ListView list = home.getListView();
        assertEquals(28, list.getCount());
        assertEquals("Radio 116812", list.getItemAtPosition(0));

        // The icon comes from DrawableLoader's thread through the main looper.
        ImageView icon = (ImageView) list.getChildAt(0).findViewById(android.R.id.icon);
        // Polls for up to about 2 s (200 × 10 ms), idling the main looper each time so that the
        // posted drawable gets applied.
        for (int i = 0; i < 200 && icon.getDrawable() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(icon.getDrawable());

        // Row i must start the class named at index i of activity_000_classes, with the package
        // prefixed.
        String[] classes = home.getResources().getStringArray(R.array.activity_000_classes);
        for (int i = 0; i < classes.length; i++) {
            shadowOf(list).performItemClick(i);
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals("com.brivitro.classic." + classes[i], started.getComponent().getClassName());
        }
    }
}
