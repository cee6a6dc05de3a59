/*
 * Robolectric tests of AudioService, which is started with player type 3 and then reached through
 * the target of the WeakBinder returned by onBind. A receiver records each broadcast as "ACTION
 * value", so tests can compare the exact order of track, text and state changes. Playlists hold
 * two tracks whose media the ShadowMediaPlayer is told about first. Commands go through
 * onStartCommand, and the main looper is idled after each one.
 */
package com.brivitro.classic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import stream.StreamServer;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    /**
     * The prefix is cut from each recorded action, leaving names such as STATE_CHANGED.
     */
    private static final String BROADCAST = "com.brivitro.classic.broadcast.";
    private final List<String> events = new ArrayList<String>();
    private AudioService service;

    @Before
    public void bind() {
        IntentFilter filter = new IntentFilter();
        for (String action : new String[] {"STATE_CHANGED", "NOW_PLAYING_TEXT_CHANGED", "TRACK_CHANGED", "ERROR"}) {
            filter.addAction(BROADCAST + action);
        }
        // Adding the default category lets broadcasts that carry it still match the filter.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Records the value of the first extra, or "" when the intent has none. An intent
                // with an empty extras bundle would throw on next().
                Object value = intent.getExtras() == null ? "" : intent.getExtras().get(
                        intent.getExtras().keySet().iterator().next());
                events.add(intent.getAction().substring(BROADCAST.length()) + " " + value);
            }
        }, filter);
        Intent start = new Intent("com.brivitro.classic.audio.action.START", null, RuntimeEnvironment.getApplication(),
                AudioService.class).putExtra("com.brivitro.classic.extra.PLAYER_TYPE", 3);
        service = (AudioService) ((WeakBinder) Robolectric.buildService(AudioService.class, start).create().get()
                .onBind(start)).getTarget();
    }

    private Playlist playlist(String type, String... files) {
        for (String file : files) {
            // Registers each file as 60000 ms long with no preparation delay. A file never
            // registered has no media info, and the last test relies on that.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        // The titles are One and Two and the descriptions are empty. The type array always has two
        // entries, whatever the number of files.
        Playlist playlist = new PlaylistBuilder("Radio/test", "Test").withTracks(files, new String[] {"One", "Two"},
                new String[0], new String[] {type, type}).build();
        service.setPlaylist(playlist);
        return playlist;
    }

    private void send(String action, int index) {
        // Commands that take no track are sent with TRACK_INDEX -1; the looper is idled so the
        // resulting broadcasts arrive before the next command.
        service.onStartCommand(new Intent(action).putExtra("com.brivitro.classic.extra.TRACK_INDEX", index), 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void commandsMoveThroughThePlaylistAndBroadcastEachChange() {
        Playlist playlist = playlist("file", "http://localhost/1.wav", "http://localhost/2.wav");
        send(service.getPlayAction(), 0);
        send(service.getPauseAction(), -1);
        send(service.getPlayAction(), 0);
        send(service.getNextAction(), -1);
        assertSame(playlist.getItem(1), service.getCurrentItem());
        send(service.getPreviousAction(), -1);
        assertSame(playlist.getItem(0), service.getCurrentItem());
        send(service.getStopAction(), -1);
        // Each change of track broadcasts an empty TRACK_CHANGED, then the new title, then
        // Preparing and Playing. Pause and resume give only state changes, and stop ends with an
        // empty text.
        assertEquals("[TRACK_CHANGED , NOW_PLAYING_TEXT_CHANGED One, STATE_CHANGED Preparing, STATE_CHANGED Playing,"
                + " STATE_CHANGED Paused, STATE_CHANGED Playing,"
                + " TRACK_CHANGED , NOW_PLAYING_TEXT_CHANGED Two, STATE_CHANGED Preparing, STATE_CHANGED Playing,"
                + " TRACK_CHANGED , NOW_PLAYING_TEXT_CHANGED One, STATE_CHANGED Preparing, STATE_CHANGED Playing,"
                + " STATE_CHANGED Stopped, NOW_PLAYING_TEXT_CHANGED ]", events.toString());
        // After a stop the service reports -1, meaning there is no position.
        assertEquals(-1, service.getPosition());
    }

    @Test
    public void refreshStartsTheCurrentTrackOnlyWhileAutoPlayIsOn() {
        playlist("file", "http://localhost/1.wav", "http://localhost/2.wav");
        // With auto-play off, refresh must leave the service idle; once it is turned on, the same
        // call must begin preparing.
        service.setAutoPlay(false);
        service.refresh();
        assertTrue(service.isIdle());
        service.setAutoPlay(true);
        service.refresh();
        assertEquals(PlaybackState.Preparing, service.getState());
    }

    @Test
    public void aFinishedTrackMovesOnByTheRepeatModeAndStopsPastTheEnd() {
        Playlist playlist = playlist("file", "http://localhost/1.wav", "http://localhost/2.wav");
        send(service.getPlayAction(), 1);
        service.setRepeatMode(RepeatMode.ALL_TRACKS);
        // Simulates the end of track two. With ALL_TRACKS set, playback wraps to the first track.
        shadowOf(service.player.mediaPlayer).invokeCompletionListener();
        assertSame(playlist.getItem(0), service.getCurrentItem());
        send(service.getPlayAction(), 1);
        service.setRepeatMode(RepeatMode.OFF);
        // With repeat OFF, finishing the last track stops playback instead of wrapping.
        shadowOf(service.player.mediaPlayer).invokeCompletionListener();
        assertEquals(PlaybackState.Stopped, service.getState());
    }

    @Test
    public void aLiveStreamShowsItsIcyTitle() throws Exception {
        // StreamServer on port 0 serves a live stream whose ICY title can change while the test
        // runs.
        HttpServer server = StreamServer.start(0);
        try {
            String before = StreamServer.currentTitle();
            playlist("stream", "http://localhost:" + server.getAddress().getPort() + "/live", "http://localhost/2.wav");
            send(service.getPlayAction(), 0);
            // Polls up to 100 × 100 ms until the title is no longer the playlist's One, idling the
            // looper so the update is delivered.
            for (int i = 0; i < 100 && service.getTrackTitle().equals("One"); i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            String title = service.getTrackTitle();
            // Either title passes, because the server may move to its next title between the first
            // read and the final check.
            assertTrue(title, title.equals(before) || title.equals(StreamServer.currentTitle()));
            // The last broadcast must be the text change that carries that title.
            assertEquals("NOW_PLAYING_TEXT_CHANGED " + title, events.get(events.size() - 1));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void anUnknownDataSourceBroadcastsError() {
        // This file is never registered with the ShadowMediaPlayer, so preparing it fails.
        service.setPlaylist(new PlaylistBuilder("Radio/other", "Other").withTracks(new String[] {"http://localhost/none.wav"},
                new String[] {"None"}, new String[0], new String[] {"file"}).build());
        send(service.getPlayAction(), 0);
        // The error text is "Cannot play " followed by the track title, and the service must end
        // in Stopped.
        assertEquals("ERROR Cannot play None", events.get(events.size() - 1));
        assertEquals(PlaybackState.Stopped, service.getState());
    }
}
