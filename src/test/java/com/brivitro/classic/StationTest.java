/*
 * Runs every test once per station number from stations(). open() loads the class "Radio" plus
 * that number, and array() finds that station's resources under names built from the same number,
 * such as Radio116812_track_titles. The test does the work Android's service plumbing would do:
 * host() routes binds to one AudioService and one AudioCacheService and gives every MediaPlayer
 * source sixty seconds. step() drains the main looper and passes each started-service intent
 * either to AudioService or to a newly built *_PlaylistManager service. until() repeats step()
 * with short sleeps until a condition holds. The HTTP server is static, so all station runs share
 * it.
 */
package com.brivitro.classic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.android.internal.view.menu.MenuBuilder;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import stream.StreamServer;

/**
 * The station screens, each run from its start as the user drives it: one test a job. The test is
 * the host: it hands the started services their intents (AudioService, the playlist manager) and
 * plays every data source for a minute. The tracks are on the stream stand-in at localhost:8000.
 * Add a station with one line in stations(), in number order.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class StationTest {
    /**
     * The pattern prints the number without grouping, so 116812 is shown as Radio116812.
     */
    @Parameters(name = "Radio{0,number,#}")
    public static List<Object[]> stations() {
        // Each number needs a class RadioN in this package and arrays prefixed RadioN_track_; a
        // missing class fails in open(), and a missing array fails in titles().
        return Arrays.asList(new Object[][] {
                {116812},
                {116813},
                {116814},
                {116815},
                {116816},
                {116817},
                {116818},
                {116819},
                {116820},
                {116822},
                {116823},
                {116824},
                {116825},
                {116826},
                {116827},
                {116828},
                {116829},
                {116830},
                {116831},
                {116833},
                {116834},
                {116835},
                {116836},
                {116837},
                {116838},
                {116839},
                {116840},
                {116842},
        });
    }

    /**
     * Shared by all parameter runs; null when another process already held the port.
     */
    private static HttpServer server;
    private final int station;
    /**
     * Taken when the instance is constructed, once for each test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private AudioService service;
    private AudioCacheService cacheService;
    private ActivityController<? extends Activity> controller;
    private ListActivity activity;
    /**
     * Rebuilt by every open(); select() and refreshItem() read from it.
     */
    private MenuBuilder menu;

    public StationTest(int station) {
        this.station = station;
    }

    /** The stream stand-in on the arrays' port 8000, unless one serves it already. */
    @BeforeClass
    public static void startStreams() throws IOException {
        try {
            server = StreamServer.start(8000);
        } catch (BindException taken) {
            server = null;
        }
    }

    @AfterClass
    public static void stopStreams() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** The host's part: every data source plays for a minute, and binding reaches the one AudioService and AudioCacheService. */
    @Before
    public void host() {
        // MediaInfo(60000, 0): each source lasts 60000 ms and prepares with no delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Created but not started; its start commands arrive only through step().
        service = Robolectric.buildService(AudioService.class).create().get();
        // Every bind to AudioService's component gets this one instance, so the tests can query
        // the same service the screen plays through.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), new WeakBinder(service));
        cacheService = Robolectric.buildService(AudioCacheService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, AudioCacheService.class),
                new ComponentName(app, AudioCacheService.class), new WeakBinder(cacheService));
    }

    /** The service stops with the test, so its live stream's title task cannot report into the next test. */
    @After
    public void stopService() {
        // Called directly because the test, not a controller, owns the service's lifecycle.
        service.onDestroy();
        cacheService.onDestroy();
    }

    @Test
    public void opensWithItsTracksExpandingAndSavingAListToExpandThenLoadingIt() throws Exception {
        open();
        // An expandable station first shows a spinner in the refresh item while its list is
        // expanded and saved; reopening then loads the saved list.
        if (expandable()) {
            assertNotNull(refreshItem().getActionView());
            // The expansion is done when the list holds one row per title.
            until(() -> activity.getListAdapter() != null && activity.getListAdapter().getCount() == titles().length);
            assertNull(refreshItem().getActionView());
            // Destroyed before reopening so open() builds a fresh screen.
            controller.pause().stop().destroy();
            open();
        }
        assertEquals(titles().length, activity.getListAdapter().getCount());
        // Reads row 1, so each station needs at least two titles.
        assertEquals(titles()[1], item(1).getTitle());
    }

    @Test
    public void aTappedTrackPlaysWithItsTitleAndTime() throws Exception {
        openList();
        tap(1);
        // Waits until the service plays the tapped row, not just any track.
        until(() -> service.isPlaying() && item(1).equals(service.getCurrentItem()));
        // Advancing the clock 2 s lets the position pass 2000 ms and lets the screen's timer
        // refresh its views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(titles()[1], text(R.id.track_title));
        // The shown time must equal the formatted service position, which proves the display was
        // updated.
        assertEquals(TimeFormatter.format(service.getPosition()), text(R.id.time_current));
        assertTrue(service.getPosition() >= 2000);
        assertEquals(View.GONE, activity.findViewById(R.id.play).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pause).getVisibility());
        // Two half-second steps: while playing, the time stays visible at each check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("the time blinks only while paused", View.VISIBLE, activity.findViewById(R.id.time_current).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.time_current).getVisibility());
    }

    @Test
    public void pauseStopNextAndPrevious() throws Exception {
        openList();
        tap(1);
        until(() -> service.isPlaying());
        click(R.id.pause);
        // Waits for the service state and for the play button, which appears only once the screen
        // has reacted.
        until(() -> service.isPaused() && activity.findViewById(R.id.play).getVisibility() == View.VISIBLE);
        int shown = activity.findViewById(R.id.time_current).getVisibility();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Half a second later the visibility must have flipped, which is the blink.
        assertTrue("the time blinks while paused", shown != activity.findViewById(R.id.time_current).getVisibility());
        controller.pause().stop();
        // Stopping the screen must leave the time visible, and it stays visible after another half
        // second.
        assertEquals("leaving ends the blink", View.VISIBLE, activity.findViewById(R.id.time_current).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.time_current).getVisibility());
        // The screen is resumed before next/prev, which need it in the foreground.
        controller.start().resume();
        click(R.id.next);
        // Next from row 1 goes to row 2 and prev goes back, so the station needs at least three
        // titles.
        until(() -> service.isPlaying() && item(2).equals(service.getCurrentItem()));
        click(R.id.prev);
        until(() -> service.isPlaying() && item(1).equals(service.getCurrentItem()));
        click(R.id.stop);
        until(() -> service.isStopped() && activity.findViewById(R.id.play).getVisibility() == View.VISIBLE);
    }

    /** Track 0 plays on first load when the service is idle, not after a stop; the stations whose rule plays it on any stopped service are left out. */
    @Test
    public void aTrackStoppedWithTheStopButtonStaysStoppedWhenTheScreenOpensAgain() throws Exception {
        // Returning early passes the test for these stations.
        if (Arrays.asList(116814, 116815, 116827, 116833, 116836, 116842).contains(station)) {
            return;
        }
        openList();
        tap(1);
        until(() -> service.isPlaying());
        click(R.id.stop);
        controller.pause().stop().destroy();
        openList();
        // One more step gives any autoplay the chance to start before the stopped state is
        // checked.
        step();
        assertTrue(service.isStopped());
    }

    @Test
    public void repeatAndShuffleFromTheOptionsMenu() throws Exception {
        openList();
        tap(1);
        // A track is tapped first so that the service holds this station's playlist, whose modes
        // are read back.
        select(R.id.repeat_mode_all);
        select(R.id.shuffle_mode_on);
        assertEquals(RepeatMode.ALL_TRACKS, service.getPlaylist().getRepeatMode());
        assertEquals(PlaylistMode.SHUFFLE, service.getPlaylistMode());
        select(R.id.repeat_mode_off);
        assertEquals(RepeatMode.OFF, service.getPlaylist().getRepeatMode());
    }

    /** Playback and cache services are bound while the screen is started, and let go when it stops, even before they connect. */
    @Test
    public void theServicesAreBoundOnlyWhileTheScreenIsStarted() throws Exception {
        open();
        // Two connections: one to AudioService and one to AudioCacheService.
        assertEquals(2, shadowOf(app).getBoundServiceConnections().size());
        controller.pause().stop();
        assertEquals(0, shadowOf(app).getBoundServiceConnections().size());
        // Restarting binds both again, and the following stop must release them again.
        controller.restart().stop();
        assertEquals(0, shadowOf(app).getBoundServiceConnections().size());
    }

    /** Robolectric prepares a managed dialog only when it first creates it, so each kind gets a fresh screen. */
    @Test
    public void trackInfoFromTheLongPressMenuForEachKindOfTrack() throws Exception {
        for (int i = 0; i < titles().length; i++) {
            openList();
            assertTrue(longPress(i, R.string.audio_context_menu_track_info));
            // Waits past the progress dialog until the info dialog itself shows.
            until(() -> trackInfo() != null);
            Dialog info = trackInfo();
            assertTrue(text(info, R.id.title_text).startsWith(titles()[i]));
            PlayerType type = item(i).getType();
            // The detail view is chosen by type: shoutcast_text for STREAM, artist_text for FILE,
            // description_text for the rest.
            View detail = info.findViewById(type == PlayerType.STREAM ? R.id.shoutcast_text : type == PlayerType.FILE ? R.id.artist_text : R.id.description_text);
            // The type name is the assertion message, so a failure shows which kind of track
            // broke.
            assertEquals(type.name(), View.VISIBLE, detail.getVisibility());
            if (type == PlayerType.ASSET) {
                assertEquals(item(i).getDescription(), text(info, R.id.description_text));
            }
            ((AlertDialog) info).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void refreshExpandsTheListAgain() throws Exception {
        open();
        if (!expandable()) {
            // A station that is not expandable has no refresh item at all.
            assertNull(refreshItem());
            return;
        }
        until(() -> activity.getListAdapter() != null && activity.getListAdapter().getCount() == titles().length);
        // Kept by reference so that, after the refresh, a different object in row 0 shows that the
        // list was rebuilt.
        Object before = item(0);
        select(R.id.refresh);
        // The refresh shows its spinner at once and clears it when the new list is ready.
        assertNotNull(refreshItem().getActionView());
        until(() -> refreshItem().getActionView() == null);
        assertEquals(titles().length, activity.getListAdapter().getCount());
        assertTrue(before != item(0));
    }

    @Test
    public void shareFromTheLongPressMenu() throws Exception {
        open();
        // A station without a share entry passes without asserting.
        if (longPress(1, R.string.audio_context_menu_share)) {
            Intent send = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(titles()[1]));
        }
    }

    @Test
    public void settingsFromTheOptionsMenu() throws Exception {
        open();
        select(R.id.settings);
        assertEquals(PodcastPreferences.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anUnreachableStreamShowsTheErrorOnTheTitleLine() throws Exception {
        openList();
        // Playback is stopped first so the failing tap starts from a stopped service.
        click(R.id.stop);
        // Makes the data source built from row 0's URI throw on set, so the player fails as an
        // unreachable stream would.
        ShadowMediaPlayer.addException(DataSource.toDataSource(item(0).getUri()), new IOException("unreachable"));
        tap(0);
        String error = app.getString(R.string.audio_error, item(0).getTitle());
        // The title line shows audio_error filled in with the track's title.
        until(() -> error.equals(text(R.id.track_title)));
    }

    @Test
    public void aFailedStatusPageToastsUnableToGetTrackInfo() throws Exception {
        open();
        ProxySelector direct = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // The status page goes through a proxy that is not there, so it cannot be had.
                return Collections.singletonList(uri.getPath().equals("/7.html")
                        ? new Proxy(Proxy.Type.HTTP, new InetSocketAddress("localhost", 9)) : Proxy.NO_PROXY);
            }

            // Nothing is recorded here; the failed connection reports the error itself.
            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            assertTrue(longPress(0, R.string.audio_context_menu_track_info));
            String unable = app.getString(R.string.unable_to_get_track_info);
            until(() -> unable.equals(ShadowToast.getTextOfLatestToast()));
            // After the failure, the progress dialog with id 3 must be gone, not left open.
            assertNull("dialog 3 (the progress dialog) is removed", shadowOf(activity).getDialogById(3));
        } finally {
            ProxySelector.setDefault(direct);
        }
    }

    /** Opens the station; one step of the host later, its list shows (or, to expand, its spinner). */
    private void open() throws Exception {
        // The class is found in this test's package; setup() takes it through create, start and
        // resume.
        controller = Robolectric.buildActivity(Class.forName(getClass().getPackage().getName() + ".Radio" + station)
                .asSubclass(Activity.class)).setup();
        activity = (ListActivity) controller.get();
        menu = new MenuBuilder(activity);
        // The options menu is built by hand so that select() and refreshItem() can find its items.
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        step();
    }

    /** Opens the station and waits for its list. */
    private void openList() throws Exception {
        open();
        until(() -> activity.getListAdapter() != null && activity.getListAdapter().getCount() == titles().length);
    }

    private boolean expandable() {
        // Playlist.isExpandable decides from the station's types and files arrays.
        return Playlist.isExpandable(app, array("types"), array("files"));
    }

    private int array(String name) {
        // getIdentifier returns 0 when no such array exists; for 116812 and "titles" it looks up
        // Radio116812_track_titles.
        return app.getResources().getIdentifier("Radio" + station + "_track_" + name, "array", app.getPackageName());
    }

    private String[] titles() {
        return app.getResources().getStringArray(array("titles"));
    }

    private AudioItem item(int position) {
        // The rows are AudioItems; any other row type fails this cast.
        return (AudioItem) activity.getListAdapter().getItem(position);
    }

    private MenuItem refreshItem() {
        return menu.findItem(R.id.refresh);
    }

    /** Picks an options menu entry, as the action bar does. */
    private void select(int id) {
        // Passes null to the activity when the menu has no item with that id.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(id));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The track info dialog, once it shows (not the progress dialog before it). */
    private static Dialog trackInfo() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a showing dialog that is not a ProgressDialog counts, so callers wait past the
        // progress dialog.
        return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog) ? dialog : null;
    }

    private void tap(int position) throws Exception {
        shadowOf(activity.getListView()).performItemClick(position);
        step();
    }

    private void click(int id) throws Exception {
        activity.findViewById(id).performClick();
        step();
    }

    /** Opens the long-press menu of a row and picks the entry with that title; false when it has none. */
    private boolean longPress(int position, int title) throws Exception {
        // Waits until the row exists before building its menu.
        until(() -> activity.getListAdapter() != null && activity.getListAdapter().getCount() > position);
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        // The menu info carries no view, and both its position and its id are the row position.
        activity.onCreateContextMenu(menu, activity.getListView(), new AdapterContextMenuInfo(null, position, position));
        for (int i = 0; i < menu.size(); i++) {
            // Entries are matched by their displayed title against the string resource; the first
            // match is picked.
            if (menu.getItem(i).getTitle().toString().equals(app.getString(title))) {
                activity.onContextItemSelected(menu.getItem(i));
                step();
                return true;
            }
        }
        return false;
    }

    /** The host's turn: runs what is due on the main thread and hands each service started so far its intent. */
    private void step() throws Exception {
        // The first idle makes posted work run, so its startService calls are recorded.
        shadowOf(Looper.getMainLooper()).idle();
        // Intents are collected before any is handled, so services started while they are handled
        // wait for the next step.
        List<Intent> started = new ArrayList<Intent>();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            started.add(intent);
        }
        for (Intent intent : started) {
            Class<?> target = Class.forName(intent.getComponent().getClassName());
            if (target == AudioService.class) {
                // Each start command is sent with flags 0 and start id 1.
                service.onStartCommand(intent, 0, 1);
            } else if (target.getSimpleName().endsWith("_PlaylistManager")) {
                // A fresh manager is built for each intent; its own looper, read from
                // mServiceLooper, is drained so its work finishes before destroy.
                ServiceController<? extends Service> manager = Robolectric.buildService(target.asSubclass(Service.class), intent).create();
                manager.startCommand(0, 1);
                shadowOf((Looper) ReflectionHelpers.getField(manager.get(), "mServiceLooper")).idle();
                manager.destroy();
            }
        }
        // The second idle delivers to the main thread what the services posted back.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the host and the background tasks run until the condition holds (10 s at most). */
    private void until(BooleanSupplier condition) throws Exception {
        // 200 rounds with 50 ms sleeps give about ten seconds, plus the time the steps themselves
        // take.
        for (int i = 0; i < 200; i++) {
            step();
            if (condition.getAsBoolean()) {
                return;
            }
            // Sleeping gives real background threads time to finish, such as requests to the HTTP
            // server.
            Thread.sleep(50);
        }
        fail("timed out");
    }
}
