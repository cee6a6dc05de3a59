/*
 * Launches the home activity Activity000 under Robolectric and prints each row of its station
 * list. Bind requests for AudioService and AudioCacheService are routed to one service instance
 * each. It then clicks the first station and builds the activity that click asked for, from the
 * intent's class name. After the main looper runs its pending work, it prints the station's track
 * list, using titles for AudioItem rows and toString for anything else.
 */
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
 * station list, opens the first station and prints its track list.
 * Not a test: surefire runs it only when named (-Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        // setupActivity runs create, start and resume, so the list is filled before it is read.
        Activity000 home = Robolectric.setupActivity(Activity000.class);
        ListView stations = home.getListView();
        System.out.println("Stations:");
        for (int i = 0; i < stations.getCount(); i++) {
            // Each row prints through its toString.
            System.out.println("  " + stations.getItemAtPosition(i));
        }

        // The host binds the stations to one AudioService and one AudioCacheService.
        shadowOf(home.getApplication()).setComponentNameAndServiceForBindService(new ComponentName(home, AudioService.class),
                new WeakBinder(Robolectric.buildService(AudioService.class).create().get()));
        // The cache service is matched by the exact intent as well as its component, so a bind
        // with that intent receives this binder.
        shadowOf(home.getApplication()).setComponentNameAndServiceForBindServiceForIntent(new Intent(home, AudioCacheService.class),
                new ComponentName(home, AudioCacheService.class),
                new WeakBinder(Robolectric.buildService(AudioCacheService.class).create().get()));
        // The click only records a startActivity call; nothing is launched until the intent is
        // fetched and built below.
        shadowOf(stations).performItemClick(0);
        Intent intent = shadowOf(home).getNextStartedActivity();
        // The activity class is looked up from the intent's component, and setup() takes it
        // through resume with that intent.
        Activity station = Robolectric.buildActivity(classNamed(intent.getComponent().getClassName()), intent)
                .setup().get();
        // Runs main-thread work posted while the station started, before its adapter is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Assumes every station screen is a ListActivity; anything else throws ClassCastException
        // here.
        ListAdapter tracks = ((ListActivity) station).getListAdapter();
        System.out.println(station.getTitle() + " tracks:");
        // A null adapter prints only the heading line.
        for (int i = 0; tracks != null && i < tracks.getCount(); i++) {
            Object track = tracks.getItem(i);
            System.out.println("  " + (track instanceof AudioItem ? ((AudioItem) track).getTitle() : track));
        }
    }

    private static Class<? extends Activity> classNamed(String className) {
        try {
            // asSubclass throws if the class is not an Activity; a missing class is rethrown
            // unchecked so callers need not declare it.
            return Class.forName(className).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
