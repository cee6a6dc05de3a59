/*
 * Exercises Playlist navigation and the PlaylistFile save-and-load cycle on lists of asset tracks.
 * assets builds a list of tracks named 0.mp3, 1.mp3 and so on, using each name as file, title and
 * description alike. The first test walks next and previous through the repeat modes and through
 * shuffle. The second saves a list to the app's files directory and reloads it, then rewrites the
 * saved time to check the age. It also checks that a corrupt file fails and an absent file throws.
 */
package com.brivitro.classic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    /**
     * Every track is an asset, so building needs no network.
     */
    private static Playlist assets(int count) {
        String[] files = new String[count], types = new String[count];
        for (int i = 0; i < count; i++) {
            files[i] = i + ".mp3";
            types[i] = "asset";
        }
        return new PlaylistBuilder("Radio1/list", "Radio1/list").withTracks(files, files, files, types).build();
    }

    @Test
    public void nextAndPreviousFollowRepeatAndShuffle() {
        Playlist list = assets(3);
        list.setCurrentIndex(2);
        // With the list's default repeat mode, a manual next from the last track stays on it.
        list.next(AdvanceReason.MANUAL);
        assertEquals(2, list.getCurrentIndex());
        list.setRepeatMode(RepeatMode.ONE_TRACK);
        // ONE_TRACK keeps a completed track current.
        list.next(AdvanceReason.COMPLETED);
        assertEquals(2, list.getCurrentIndex());
        list.setRepeatMode(RepeatMode.OFF);
        list.next(AdvanceReason.COMPLETED);
        // With OFF, finishing the last track leaves no current track, shown as index -1.
        assertEquals(-1, list.getCurrentIndex());
        list.setRepeatMode(RepeatMode.ALL_TRACKS);
        list.previous();
        // Under ALL_TRACKS, previous from -1 lands on the last index, 2.
        assertEquals(2, list.getCurrentIndex());
        list.next(AdvanceReason.MANUAL);
        // ALL_TRACKS wraps both ways: next from 2 gives 0, and previous from 0 gives 2.
        assertEquals(0, list.getCurrentIndex());
        list.previous();
        assertEquals(2, list.getCurrentIndex());

        // Shuffle starts at the current track and visits every other track once before wrapping.
        list = assets(6);
        list.setCurrentIndex(3);
        list.setPlaylistMode(PlaylistMode.SHUFFLE);
        Set<Integer> seen = new HashSet<Integer>();
        seen.add(3);
        // Five nexts after starting on 3 must reach the five other tracks, so the set grows to all
        // six.
        for (int i = 0; i < 5; i++) {
            list.next(AdvanceReason.MANUAL);
            seen.add(list.getCurrentIndex());
        }
        assertEquals(6, seen.size());
        int last = list.getCurrentIndex();
        // With the shuffled order used up and the default repeat mode, another next leaves the
        // index unchanged.
        list.next(AdvanceReason.MANUAL);
        assertEquals(last, list.getCurrentIndex());
        list.setRepeatMode(RepeatMode.ALL_TRACKS);
        // With ALL_TRACKS, the shuffle wraps back to the track it started from, 3.
        list.next(AdvanceReason.MANUAL);
        assertEquals(3, list.getCurrentIndex());
    }

    @Test
    public void playlistFileRoundTripKeepsTracksModesAndSaveTime() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Playlist list = assets(3);
        list.setCurrentIndex(1);
        list.setRepeatMode(RepeatMode.ALL_TRACKS);
        // Taken before saving, so the stored timestamp must fall between this time and the time
        // after loading.
        long before = System.currentTimeMillis();
        new PlaylistFile(list).save(app, "Radio1_playlist.json");

        PlaylistFile file = new PlaylistFile();
        file.load(app, "Radio1_playlist.json");
        assertTrue(file.timestamp >= before && file.timestamp <= System.currentTimeMillis());
        Playlist loaded = file.readPlaylist(app);
        assertEquals(list.getItem(2), loaded.getItem(2));
        assertEquals(3, loaded.size());
        assertEquals(1, loaded.getCurrentIndex());
        assertEquals(RepeatMode.ALL_TRACKS, loaded.getRepeatMode());
        assertTrue(loaded.matches(list));

        // The age is counted from the time written in the file: one saved 25 h ago is over a day old.
        File saved = new File(app.getFilesDir(), "Radio1_playlist.json");
        String text = new String(Files.readAllBytes(saved.toPath()), "UTF-8");
        long old = System.currentTimeMillis() - 90000000L;
        // The regex replaces only the digits of the first "saved" field and leaves the rest of the
        // JSON as written.
        Files.write(saved.toPath(), text.replaceFirst("\"saved\":\\d+", "\"saved\":" + old).getBytes("UTF-8"));
        file = new PlaylistFile();
        file.load(app, "Radio1_playlist.json");
        // The timestamp comes from the file's "saved" field and not from the file's modification
        // time, which is now.
        assertEquals(old, file.timestamp);

        Files.write(saved.toPath(), "not json".getBytes("UTF-8"));
        file = new PlaylistFile();
        file.load(app, "Radio1_playlist.json");
        // Unparsable content does not throw: load marks the file as failed, and readPlaylist
        // returns null.
        assertTrue(file.isFailed());
        assertNull(file.readPlaylist(app));
        try {
            // An absent file, by contrast, makes load throw FileNotFoundException.
            new PlaylistFile().load(app, "Radio2_playlist.json");
            throw new AssertionError("a missing file must throw");
        } catch (FileNotFoundException expected) {
        }
    }
}
