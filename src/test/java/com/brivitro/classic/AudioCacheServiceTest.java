/*
 * Robolectric tests of AudioCacheService, driven through onStartCommand with its action intents.
 * When the service hands work to an IntentService, the test takes that intent from the shadow
 * application and runs it by hand. It then idles the main looper so the results come back. One
 * test downloads a file from a local HTTP server and then deletes it; the other two save and load
 * the cache file.
 */
package com.brivitro.classic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    /**
     * JUnit makes a new test instance for each test, so each test gets a freshly created service.
     */
    private final AudioCacheService service = Robolectric.buildService(AudioCacheService.class).create().get();

    /**
     * Builds the intent as AudioCache.action.<action>, with one string extra named extra.<extra>;
     * startId is always 1.
     */
    private void send(String action, String extra, String value) {
        service.onStartCommand(new Intent("com.brivitro.classic.AudioCache.action." + action).putExtra("com.brivitro.classic.extra." + extra, value), 0, 1);
    }

    /** Runs the service that AudioCacheService started, then delivers its broadcasts. */
    private <T extends IntentService> void runStarted(Class<T> type) {
        // Fails unless the next started service is the expected class, so each call also checks
        // which worker the service chose.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(type.getName(), started.getComponent().getClassName());
        // handleIntent runs onHandleIntent on the test thread, so the work has finished when it
        // returns.
        Robolectric.buildIntentService(type, started).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void downloadStoresAndMarksTheFileThenDeleteRemovesIt() throws Exception {
        // Port 0 lets the system pick a free port. The handler always answers 200 with exactly
        // three bytes.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/a.mp3", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "audio/mpeg");
            exchange.sendResponseHeaders(200, 3);
            exchange.getResponseBody().write("abc".getBytes());
            exchange.close();
        });
        server.start();
        try {
            // Storage is reported as mounted before the download request is sent.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            String uri = "http://localhost:" + server.getAddress().getPort() + "/a.mp3";
            send("DOWNLOAD", "FROM_URI", uri);
            runStarted(FileDownloader.class);

            File file = new File(service.getPath(uri));
            // Three bytes on disk match the three that the server sent.
            assertEquals(3, file.length());
            assertTrue(service.isCached(uri));
            assertEquals(CacheState.DOWNLOADED, service.getStatus(uri));

            // Runs AsyncTasks inline so the delete happens on this thread; idling the looper then
            // delivers whatever the delete posted.
            ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
            send("DELETE", "FROM_URI", uri);
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(file.exists());
            assertFalse(service.isCached(uri));
            // After a delete the item stays known, but it is back in READY state.
            assertEquals(CacheState.READY, service.getStatus(uri));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void savedCacheLoadsBack() {
        service.setItemPath("http://x/a.mp3", "/sdcard/a.mp3");
        service.setItemFlag("http://x/a.mp3", true);
        service.setItemPosition("http://x/a.mp3", 1234);
        send("SAVE_CACHE", "FILENAME", "test_cache.dat");
        runStarted(AudioCacheSaver.class);

        service.cache = new AudioCacheMap();
        send("LOAD_CACHE", "FILENAME", "test_cache.dat");
        runStarted(AudioCacheLoader.class);
        assertTrue(service.isCached("http://x/a.mp3"));
        assertEquals("/sdcard/a.mp3", service.getPath("http://x/a.mp3"));
        assertEquals(1234, service.getItem("http://x/a.mp3").position);
        // Loading also records the file's name as the service's default file name.
        assertEquals("test_cache.dat", service.defaultFilename);
    }

    @Test
    public void aCacheFileNotWrittenYetLoadsEmptySoItIsSavedBackLater() {
        send("LOAD_CACHE", "FILENAME", "new_cache.dat");
        runStarted(AudioCacheLoader.class);
        assertEquals("new_cache.dat", service.defaultFilename);
    }
}
