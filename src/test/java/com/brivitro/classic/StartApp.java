package com.brivitro.classic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric, its host here (README, "Start"): prints the home screen's
 * station list, opens the first station whose class is in the build and prints its track list.
 * Not a test: surefire runs it only when named (-Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Activity000 home = Robolectric.setupActivity(Activity000.class);
        ListView stations = home.getListView();
        String[] classes = home.getResources().getStringArray(R.array.activity_000_classes);
        System.out.println("Stations:");
        int first = -1;
        for (int i = 0; i < stations.getCount(); i++) {
            String station = home.getPackageName() + "." + classes[i];
            boolean built = isInBuild(station);
            System.out.println("  " + stations.getItemAtPosition(i) + (built ? "" : " (not in the build yet)"));
            first = first < 0 && built ? i : first;
        }
        if (first < 0) {
            System.out.println("No station is in the build yet, so none can be opened.");
            return;
        }

        // The host binds the stations to one AudioService.
        shadowOf(home.getApplication()).setComponentNameAndServiceForBindService(new ComponentName(home, AudioService.class),
                new WeakBinder(Robolectric.buildService(AudioService.class).create().get()));
        shadowOf(stations).performItemClick(first);
        Intent intent = shadowOf(home).getNextStartedActivity();
        Activity station = Robolectric.buildActivity(classNamed(intent.getComponent().getClassName()), intent)
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListAdapter tracks = ((ListActivity) station).getListAdapter();
        System.out.println(station.getTitle() + " tracks:");
        for (int i = 0; tracks != null && i < tracks.getCount(); i++) {
            Object track = tracks.getItem(i);
            System.out.println("  " + (track instanceof AudioItem ? ((AudioItem) track).getTitle() : track));
        }
    }

    static boolean isInBuild(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    private static Class<? extends Activity> classNamed(String className) {
        try {
            return Class.forName(className).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
