/*
 * Runs on the IntentService worker thread, so the file write stays off the main thread; the
 * broadcast is sent in every case, with FILENAME possibly null.
 */
package com.brivitro.classic;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcel;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the AUDIO_CACHE map to the FILENAME file in the app's internal storage, as the map's own
 * parcel form, and broadcasts SAVED or ERROR with FILENAME.
 */
public class AudioCacheSaver extends IntentService {

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.brivitro.classic.extra.FILENAME");
        AudioCacheMap cache = intent.getParcelableExtra("com.brivitro.classic.extra.AUDIO_CACHE");
        // Stays ERROR when either extra is missing or the write throws.
        String result = "ERROR";

        if (filename != null && cache != null) {
            Parcel parcel = Parcel.obtain();
            // MODE_PRIVATE replaces any earlier contents, so each save is a full snapshot that
            // AudioCacheLoader unmarshalls as one parcel.
            try (FileOutputStream out = openFileOutput(filename, MODE_PRIVATE)) {
                cache.writeToParcel(parcel, 0);
                out.write(parcel.marshall());
                result = "SAVED";
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Recycled in every outcome to return the pooled Parcel.
                parcel.recycle();
            }
        }

        Intent bcastIntent = new Intent("com.brivitro.classic.AudioCacheSaver.broadcast." + result);
        bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        bcastIntent.putExtra("com.brivitro.classic.extra.FILENAME", filename);
        sendBroadcast(bcastIntent);
    }
}
