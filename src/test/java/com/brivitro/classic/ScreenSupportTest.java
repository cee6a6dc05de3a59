/*
 * Covers small screen helpers: TimeFormatter, ColorParser, ProgressTimer on the main looper, and
 * PlaylistAdapter rows built from a two-item list.
 */
package com.brivitro.classic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static java.util.concurrent.TimeUnit.MILLISECONDS;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ScreenSupportTest {
    @Test
    public void timeFormatterShowsMinutesAndTwoDigitSeconds() {
        assertEquals("0:00", TimeFormatter.format(0));
        // 9999 ms shows as 0:09, so partial seconds are dropped rather than rounded, and 3660000
        // ms shows as 61:00 because minutes never roll over into hours.
        assertEquals("0:09", TimeFormatter.format(9999));
        assertEquals("1:05", TimeFormatter.format(65000));
        assertEquals("61:00", TimeFormatter.format(3660000));
    }

    @Test
    public void colorParserRejectsBadInput() {
        // The result gets full alpha, 0xff, in front of the six hex digits.
        assertEquals(0xffbebebe, ColorParser.parse("#bebebe"));
        // Input with no '#', with five digits, or with non-hex digits throws
        // IllegalArgumentException.
        for (String bad : new String[] {"bebebe", "#bebeb", "#gggggg"}) {
            try {
                ColorParser.parse(bad);
                fail(bad);
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void progressTimerRepeatsBetweenStartAndStop() {
        int[] runs = {0};
        ProgressTimer timer = new ProgressTimer(() -> runs[0]++);
        timer.start();
        // A second start does not double the schedule, because three periods give exactly three
        // runs.
        timer.start();
        // idleMainLooper moves the main looper's clock forward by three periods and runs each post
        // that falls due.
        ShadowLooper.idleMainLooper(3 * ProgressTimer.PERIOD_MS, MILLISECONDS);
        assertEquals(3, runs[0]);
        timer.stop();
        // After stop, the same stretch of time adds no runs.
        ShadowLooper.idleMainLooper(3 * ProgressTimer.PERIOD_MS, MILLISECONDS);
        assertEquals(3, runs[0]);
    }

    @Test
    public void playlistAdapterShowsOneRowPerItemAndMarksTheCurrentOne() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        Playlist playlist = new PlaylistBuilder("id", "name").withTracks(new String[] {"a.mp3", "http://h/b.mp3"},
                new String[] {"Song A", ""}, new String[] {"About A", "About B"}, new String[] {"asset", "file"}).build();
        playlist.setCurrentIndex(1);
        // simple_list_item_2 provides text1 and text2, which the adapter fills with the title and
        // the description.
        PlaylistAdapter adapter = new PlaylistAdapter(activity, playlist, android.R.layout.simple_list_item_2);
        FrameLayout parent = new FrameLayout(activity);
        assertEquals(2, adapter.getCount());

        View first = adapter.getView(0, null, parent);
        assertEquals("Song A", text(first, android.R.id.text1));
        assertEquals("About A", text(first, android.R.id.text2));
        assertFalse(first.isActivated());
        // Passing first as convertView reuses that row for index 1, and its activated state turns
        // true because index 1 is current.
        View second = adapter.getView(1, first, parent);
        // An empty title falls back to the item's URI.
        assertEquals("http://h/b.mp3", text(second, android.R.id.text1));
        assertTrue(second.isActivated());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
