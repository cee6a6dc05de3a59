/*
 * Runs each station's PlaylistManager IntentService under a parameterized Robolectric runner, one
 * run per station number. Each test puts a playlist into the manager's static current-playlist
 * slot and sends EXPAND, LOAD or CANCEL intents whose actions carry the station's prefix. It then
 * drains the service's worker looper and reads the broadcasts recorded on the shadow application.
 * run swaps the service's base context so that the station's string arrays point at a local HTTP
 * server started before each test, which lets expansion fetch real files. The tests cover
 * expanding and saving, reloading the saved file, a missing file, an unreadable file, and a cancel
 * sent behind an expand.
 */
package com.brivitro.classic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import stream.StreamServer;

/** Each station's playlist manager, run as the app starts it, with the station's own arrays. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PlaylistManagerTest {
    /**
     * Extra keys are the same for every station's manager, while actions and broadcasts use the
     * per-station prefix.
     */
    private static final String EXTRA = "com.brivitro.classic.PlaylistManager.extra.";

    /**
     * The pattern prints the number without grouping separators, giving test names such as
     * Radio116812.
     */
    @Parameters(name = "Radio{0,number,#}")
    public static List<Object[]> stations() {
        List<Object[]> stations = new ArrayList<Object[]>();
        // Numbers 116812 through 116842 inclusive, minus the three listed, make 28 parameter sets.
        for (int n = 116812; n <= 116842; n++) {
            if (n != 116821 && n != 116832 && n != 116841) {
                stations.add(new Object[] {n});
            }
        }
        return stations;
    }

    private final int station;
    private final String prefix;
    /**
     * The class is loaded by name in the constructor, so a station number without a
     * Radio<n>_PlaylistManager class fails with ClassNotFoundException before its tests run.
     */
    private final Class<? extends IntentService> manager;
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private String base;

    @SuppressWarnings("unchecked")
    public PlaylistManagerTest(int station) throws ClassNotFoundException {
        this.station = station;
        this.prefix = "com.brivitro.classic.Radio" + station + ".PlaylistManager.";
        // The unchecked cast is needed because Class.forName returns Class<?>.
        this.manager = (Class<? extends IntentService>) Class.forName("com.brivitro.classic.Radio" + station + "_PlaylistManager");
    }

    /** The stream stand-in, on a free port instead of the arrays' 8000 (see run). */
    @Before
    public void startServer() throws Exception {
        server = StreamServer.start(0);
        base = "http://localhost:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // Stopping after each test frees the port before the next test starts its own server.
        server.stop(0);
    }

    @Test
    public void expandsSavesAndLoadsTheStationsTracks() throws Exception {
        // Every station uses a folder of this fixed shape with its own number appended.
        String folder = "Radio" + station + "/radio_playlist_495705_504518_" + station;
        String filename = "Radio" + station + "_playlist.json";
        // The expected broadcasts are expanded first, carrying the folder as PLAYLIST_ID, then
        // saved, and the JSON file must exist in the app's files directory.
        run(expand(folder, filename));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(prefix + "broadcast.PLAYLIST_EXPANDED", sent.get(0).getAction());
        assertEquals(folder, sent.get(0).getStringExtra(EXTRA + "PLAYLIST_ID"));
        assertEquals(prefix + "broadcast.PLAYLIST_SAVED", sent.get(1).getAction());
        assertTrue(new File(app.getFilesDir(), filename).exists());

        // Clearing the static slot shows that the list read afterwards came from the file and not
        // from the expand.
        call("setCurrentPlaylist", (Playlist) null);
        // MAX_AGE_MILLISECS is 86400000 ms, one day, and the file was just saved, so it is young
        // enough to load.
        run(intent("action.LOAD").putExtra(EXTRA + "FILENAME", filename).putExtra(EXTRA + "MAX_AGE_MILLISECS", 86400000L));
        // Index 2 follows the expanded and saved reports, because the shadow list keeps the
        // broadcasts sent earlier in the same test.
        Intent loaded = shadowOf(app).getBroadcastIntents().get(2);
        assertEquals(prefix + "broadcast.PLAYLIST_LOADED", loaded.getAction());
        assertEquals(filename, loaded.getStringExtra(EXTRA + "FILENAME"));
        // getCurrentPlaylist is static and is reached by reflection through call.
        Playlist list = call("getCurrentPlaylist", null);
        assertEquals(folder, list.getFolder());
        assertEquals("com.brivitro.classic.Radio" + station, list.getOwner());
        // Odd stations name their stream through a .pls file, which the manager expanded.
        assertEquals(Arrays.asList(base + "/radio" + station, base + "/files/radio" + station + ".mp3", "radio" + station + ".wav"),
                Arrays.asList(list.getItemUri(0), list.getItemUri(1), list.getItemUri(2)));
        assertEquals(Arrays.asList(PlayerType.STREAM, PlayerType.FILE, PlayerType.ASSET),
                Arrays.asList(list.getItem(0).getType(), list.getItem(1).getType(), list.getItem(2).getType()));
        assertEquals("Radio " + station + " bundled", list.getItem(2).getTitle());
        // Opening the asset at folder + "/" + its URI shows that it is bundled under the
        // playlist's folder, because open throws if it is absent.
        app.getAssets().open(folder + "/" + list.getItemUri(2)).close();
    }

    @Test
    public void loadingAMissingFileReportsNotFoundAndKeepsTheList() throws Exception {
        // Starting from an empty slot lets the null check below show that a failed load leaves it
        // empty.
        call("setCurrentPlaylist", (Playlist) null);
        run(intent("action.LOAD").putExtra(EXTRA + "FILENAME", "absent.json"));
        Intent notLoaded = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(prefix + "broadcast.PLAYLIST_NOT_LOADED", notLoaded.getAction());
        assertEquals(PlaylistStatus.NOT_FOUND.name(), notLoaded.getStringExtra(EXTRA + "STATUS"));
        assertEquals("absent.json", notLoaded.getStringExtra(EXTRA + "FILENAME"));
        assertNull(call("getCurrentPlaylist", null));
    }

    @Test
    public void loadingAFileThatHoldsNoPlaylistReportsAnErrorLoading() throws Exception {
        call("setCurrentPlaylist", (Playlist) null);
        // Writes text that is not a playlist into the app's private files, so the file exists but
        // cannot be parsed.
        OutputStream out = app.openFileOutput("broken.json", Context.MODE_PRIVATE);
        out.write("not a playlist".getBytes("UTF-8"));
        out.close();
        run(intent("action.LOAD").putExtra(EXTRA + "FILENAME", "broken.json"));
        Intent notLoaded = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(prefix + "broadcast.PLAYLIST_NOT_LOADED", notLoaded.getAction());
        // A file that exists but cannot be read as a playlist reports ERROR_LOADING, unlike the
        // NOT_FOUND of an absent file.
        assertEquals(PlaylistStatus.ERROR_LOADING.name(), notLoaded.getStringExtra(EXTRA + "STATUS"));
    }

    /** The refresh is cancelled before its turn: it ends in one cancelled report, not in an error as well. */
    @Test
    public void anExpandCancelledBeforeItRunsIsReportedCancelledOnce() throws Exception {
        String folder = "Radio" + station + "/radio_playlist_495705_504518_" + station;
        // Both intents are started before the worker looper is idled, so the expand has not run
        // when the cancel arrives.
        run(expand(folder, "Radio" + station + "_playlist.json"), intent("action.CANCEL"));
        List<String> reports = new ArrayList<String>();
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            // Each report is reduced to its broadcast name and STATUS extra, for example "ERROR
            // CANCELLED_EXPANDING".
            reports.add(sent.getAction().replace(prefix + "broadcast.", "") + " " + sent.getStringExtra(EXTRA + "STATUS"));
        }
        // Exactly one report is expected: no expanded, saved or second error broadcast follows.
        assertEquals(Arrays.asList("ERROR " + PlaylistStatus.CANCELLED_EXPANDING.name()), reports);
    }

    /** Sets the station's empty list and asks to expand it from the station's arrays and save it. */
    private Intent expand(String folder, String filename) {
        // The shell has a name, source, modes and owner but no tracks, and the expand fills it
        // from the arrays named below.
        Playlist shell = new PlaylistBuilder(app).setName(folder).setSource(PlaylistSource.AUTOMATIC)
                .setPlaylistMode(PlaylistMode.SEQUENTIAL).setRepeatMode(RepeatMode.OFF)
                .setOwner("com.brivitro.classic.Radio" + station).build();
        call("setCurrentPlaylist", shell);
        Intent expand = intent("action.EXPAND").putExtra(EXTRA + "FILENAME", filename)
                .putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
        // The two arrays are parallel: "files" goes with FILES_RES_ID, "titles" with
        // TITLES_RES_ID, and so on.
        String[] arrays = {"files", "titles", "descriptions", "types"};
        String[] keys = {"FILES_RES_ID", "TITLES_RES_ID", "DESCRIPTIONS_RES_ID", "TRACK_TYPES_RES_ID"};
        for (int i = 0; i < 4; i++) {
            // getIdentifier looks arrays up by name, such as Radio116812_track_files, and returns
            // 0 when no array has that name.
            expand.putExtra(EXTRA + keys[i], app.getResources().getIdentifier("Radio" + station + "_track_" + arrays[i], "array", app.getPackageName()));
        }
        return expand;
    }

    private Intent intent(String action) {
        // The explicit component targets this station's manager class, and only the action carries
        // the station prefix.
        return new Intent(prefix + action, null, app, manager);
    }

    /**
     * A name starting with "get" is called with no arguments, and any other name with one Playlist
     * argument. That argument may be null, so ClassParameter supplies the parameter type that a
     * null value cannot.
     */
    private Playlist call(String method, Object playlist) {
        return method.startsWith("get") ? ReflectionHelpers.callStaticMethod(manager, method)
                : ReflectionHelpers.callStaticMethod(manager, method, ClassParameter.from(Playlist.class, playlist));
    }

    /**
     * Starts the manager with each intent in turn and waits for its worker thread. Its resources
     * answer the station's arrays with the test server's address in place of the stand-in's port 8000.
     */
    private void run(Intent... intents) {
        // The service is created with the first intent, and each intent, the first included, is
        // then delivered through startCommand below.
        ServiceController<? extends IntentService> controller = Robolectric.buildService(manager, intents[0]).create();
        // mBase is the service's real base context, and the wrapper below reads the arrays and
        // everything else from it.
        final Context real = ReflectionHelpers.getField(controller.get(), "mBase");
        final Resources res = new Resources(real.getAssets(), real.getResources().getDisplayMetrics(),
                real.getResources().getConfiguration()) {
            @Override
            public String[] getStringArray(int id) {
                String[] entries = real.getResources().getStringArray(id);
                for (int i = 0; i < entries.length; i++) {
                    entries[i] = entries[i].replace("http://localhost:8000", base);
                }
                return entries;
            }
        };
        // Setting mBase on ContextWrapper routes the service's own getResources through this
        // wrapper, so the manager reads the rewritten arrays.
        ReflectionHelpers.setField(ContextWrapper.class, controller.get(), "mBase", new ContextWrapper(real) {
            @Override
            public Resources getResources() {
                return res;
            }
        });
        for (int i = 0; i < intents.length; i++) {
            // Start ids 1, 2, and so on number the commands in the order they are given.
            controller.withIntent(intents[i]).startCommand(0, i + 1);
        }
        // IntentService handles intents on its own worker looper, and idling that looper runs
        // every queued intent before the broadcasts are read.
        Looper worker = ReflectionHelpers.getField(controller.get(), "mServiceLooper");
        shadowOf(worker).idle();
        // Destroying the service ends its worker looper, so no worker outlives the test.
        controller.destroy();
    }
}
