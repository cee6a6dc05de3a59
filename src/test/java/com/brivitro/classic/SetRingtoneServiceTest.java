/*
 * Drives SetRingtoneService once per test and reads back the action of the last broadcast it sent.
 * Each run builds an intent carrying an AudioItem, a folder and a RingtoneManager type, and
 * registers a content provider under the "media" authority that answers every insert with row 1.
 * This gives the ringtone setting a fixed URI to check against. The tests cover three cases: an
 * asset copied into the public ringtones directory and made the default ringtone, an asset that
 * cannot be read ending in the ERROR broadcast, and a file fetched over HTTP from a local
 * StreamServer becoming the notification sound byte for byte.
 */
package com.brivitro.classic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import stream.StreamServer;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {
    /** The device's media store, as far as the service uses it: rows are numbered, all audio. */
    public static class MediaStoreStandIn extends ContentProvider {
        public boolean onCreate() { return true; }
        public Uri insert(Uri uri, ContentValues values) { return Uri.withAppendedPath(uri, "1"); }
        /**
         * Every URI reports audio/mpeg, whatever row it names.
         */
        public String getType(Uri uri) { return "audio/mpeg"; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
    }

    /**
     * Runs the asset tone.mp3 as a ringtone; only the folder varies, and the two asset tests show
     * that "ring" is found and "missing" is not.
     */
    private String run(String folder) {
        return run(new AudioItem("tone.mp3", "Tone", "", PlayerType.ASSET, null, null, null), folder, RingtoneManager.TYPE_RINGTONE);
    }

    private String run(AudioItem item, String folder, int type) {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        Intent intent = new Intent(app, SetRingtoneService.class)
                .putExtra("com.brivitro.classic.SetRingtoneService.AUDIO_ITEM", item)
                .putExtra("com.brivitro.classic.SetRingtoneService.AUDIO_FOLDER", folder)
                .putExtra("com.brivitro.classic.SetRingtoneService.RINGTONE_TYPE", type);
        // handleIntent runs the service's work on the test thread, so every broadcast is recorded
        // by the time it returns.
        Robolectric.buildIntentService(SetRingtoneService.class, intent).create().handleIntent();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the last broadcast counts; if the service sent none, get(-1) throws instead of
        // returning an action.
        return sent.get(sent.size() - 1).getAction();
    }

    @Test
    public void assetBecomesTheRingtone() {
        assertEquals("com.brivitro.classic.SetRingtoneService.RINGTONE_SET", run("ring"));
        // The copy keeps the asset's file name and lands in the public ringtones directory.
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES), "tone.mp3").exists());
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(RuntimeEnvironment.getApplication(), RingtoneManager.TYPE_RINGTONE);
        // Equal to the URI returned by the provider's insert, which shows the inserted row was
        // made the default ringtone.
        assertEquals("content://media/external/audio/media/1", ringtone.toString());
    }

    @Test
    public void unreadableAssetIsAnError() {
        assertEquals("com.brivitro.classic.SetRingtoneService.ERROR", run("missing"));
    }

    @Test
    public void remoteFileBecomesTheNotificationSound() throws Exception {
        // Port 0 lets the system pick a free port, read back on the next line.
        HttpServer server = StreamServer.start(0);
        try {
            String uri = "http://localhost:" + server.getAddress().getPort() + "/files/radio3.mp3";
            AudioItem item = new AudioItem(uri, "Radio 3", "", PlayerType.FILE, null, null, null);
            assertEquals("com.brivitro.classic.SetRingtoneService.RINGTONE_SET", run(item, "files", RingtoneManager.TYPE_NOTIFICATION));
            File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_NOTIFICATIONS), "radio3.mp3");
            // The expected bytes are fetched again from the same URL, so the check holds whatever
            // the server serves.
            try (InputStream in = new URL(uri).openStream()) {
                assertArrayEquals(in.readAllBytes(), Files.readAllBytes(copy.toPath()));
            }
        } finally {
            // In finally so a failed assertion still frees the port.
            server.stop(0);
        }
    }
}
