/*
 * Opens PodcastPreferences as a Robolectric activity and checks that the DEFAULT_PLAY_MODE list
 * drives both getDefaultPlayMode and its own summary. At first that is STREAM with the summary
 * "Stream", and after setting the value "FILE" it is FILE with "Download".
 */
package com.brivitro.classic;

import static org.junit.Assert.assertEquals;

import android.preference.ListPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PodcastPreferencesTest {

    @Test
    public void theChosenPlayModeIsTheDefaultAndItsSummary() {
        PodcastPreferences settings = Robolectric.setupActivity(PodcastPreferences.class);
        assertEquals(PlayerType.STREAM, PodcastPreferences.getDefaultPlayMode(settings));

        ListPreference playMode = (ListPreference) settings.findPreference("DEFAULT_PLAY_MODE");
        assertEquals("Stream", playMode.getSummary());
        // Setting the value alone updates both the stored mode and the summary.
        playMode.setValue("FILE");
        assertEquals(PlayerType.FILE, PodcastPreferences.getDefaultPlayMode(settings));
        assertEquals("Download", playMode.getSummary());
    }
}
