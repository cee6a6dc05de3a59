package com.brivitro.classic;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcel;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * Reads the FILENAME file that AudioCacheSaver wrote and broadcasts LOADED with FILENAME and the
 * map as AUDIO_CACHE, or ERROR with FILENAME. A file not written yet loads as an empty map, so the
 * first start gets a cache that is saved back later.
 */
public class AudioCacheLoader extends IntentService {

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.brivitro.classic.extra.FILENAME");
        AudioCacheMap cache = null;

        if (filename != null) {
            Parcel parcel = Parcel.obtain();
            File file = getFileStreamPath(filename);
            byte[] bytes = new byte[(int) file.length()];
            try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
                in.readFully(bytes);
                parcel.unmarshall(bytes, 0, bytes.length);
                parcel.setDataPosition(0);
                cache = AudioCacheMap.CREATOR.createFromParcel(parcel);
            } catch (FileNotFoundException e) {
                cache = new AudioCacheMap();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                parcel.recycle();
            }
        }

        Intent bcastIntent = new Intent("com.brivitro.classic.AudioCacheLoader.broadcast." + (cache != null ? "LOADED" : "ERROR"));
        bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        bcastIntent.putExtra("com.brivitro.classic.extra.FILENAME", filename);
        if (cache != null) {
            bcastIntent.putExtra("com.brivitro.classic.extra.AUDIO_CACHE", cache);
        }
        sendBroadcast(bcastIntent);
    }
}
