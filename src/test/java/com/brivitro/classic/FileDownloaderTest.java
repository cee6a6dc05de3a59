/*
 * Drives FileDownloader under Robolectric and inspects the broadcasts recorded on the shadow
 * application. One test sends a start intent with no source URI and expects a single error
 * broadcast carrying the invalid-parameters message. The other starts a download of the /live path
 * from a local HTTP server, cancels it once progress broadcasts appear, and queues a second
 * download. It then drains the service's looper and compares only the broadcasts that end a
 * download.
 */
package com.brivitro.classic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stream.StreamServer;

@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {
    @Test
    public void missingFromUriIsReportedAsInvalidParameters() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, FileDownloader.class).putExtra("com.brivitro.classic.extra.TO_PATH", "/tmp/x");
        // handleIntent delivers the intent on the test thread, so the broadcast list is complete
        // when the assertions read it.
        Robolectric.buildIntentService(FileDownloader.class, intent).create().handleIntent();

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(1, sent.size());
        assertEquals("com.brivitro.classic.FileDownloader.broadcast.ERROR", sent.get(0).getAction());
        assertEquals(app.getString(R.string.error_invalid_parameters), sent.get(0).getStringExtra("com.brivitro.classic.extra.ERROR_MESSAGE"));
    }

    /** The endless live stream is cancelled after a few progress broadcasts, then a file downloads; each ends once. */
    @Test
    public void aCancelEndsInCancelledAloneAndTheNextDownloadIsDownloaded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Port 0 lets the system pick a free port, and the real port is read back to build the
        // URIs.
        HttpServer server = StreamServer.start(0);
        String base = "http://localhost:" + server.getAddress().getPort();
        // The same list is polled by the wait loop and scanned at the end.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        try {
            FileDownloader downloader = Robolectric.buildService(FileDownloader.class).create().get();
            downloader.onStartCommand(download(app, base + "/live"), 0, 1);
            // Waits up to 200 × 50 ms = 10 s for at least three broadcasts, which show that the
            // live download is under way before it is cancelled.
            for (int i = 0; i < 200 && sent.size() < 3; i++) {
                Thread.sleep(50);
            }
            // The cancel carries the same /live URI as the first request, and start ids 1, 2 and 3
            // number the three commands in order.
            downloader.onStartCommand(new Intent("com.brivitro.classic.FileDownloader.action.CANCEL", null, app, FileDownloader.class)
                    .putExtra("com.brivitro.classic.extra.FROM_URI", base + "/live"), 0, 2);
            downloader.onStartCommand(download(app, base + "/next.mp3"), 0, 3);
            // Idling the service's own looper, read by reflection from mServiceLooper, runs what
            // is queued there, so the /next.mp3 download finishes before the server stops.
            shadowOf((Looper) ReflectionHelpers.getField(downloader, "mServiceLooper")).idle();
        } finally {
            // Stopping in finally frees the port even when a step above throws.
            server.stop(0);
        }
        List<String> ends = new ArrayList<>();
        for (Intent intent : sent) {
            // Progress and downloading broadcasts repeat many times, so only the other actions,
            // the ones that end a download, are collected.
            if (!intent.getAction().matches(".*(PROGRESS|DOWNLOADING)")) {
                // Keeps the action's last dotted segment and the URI without the server base, so
                // an action ending in ".CANCELLED" for base + "/live" becomes "CANCELLED /live".
                ends.add(intent.getAction().replaceFirst(".*\\.", "") + " " + intent.getStringExtra("com.brivitro.classic.extra.FROM_URI").replace(base, ""));
            }
        }
        assertEquals(Arrays.asList("CANCELLED /live", "DOWNLOADED /next.mp3"), ends);
    }

    /**
     * Builds a plain download request that saves into the app's cache directory.
     */
    private static Intent download(Application app, String uri) {
        return new Intent(app, FileDownloader.class).putExtra("com.brivitro.classic.extra.FROM_URI", uri)
                .putExtra("com.brivitro.classic.extra.TO_PATH", app.getCacheDir().getPath());
    }
}
