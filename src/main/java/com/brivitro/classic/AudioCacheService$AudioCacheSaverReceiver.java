/*
 * Handles the replies the cache saver broadcasts for the owning service, completing the save half
 * of a cache switch. Only a reply whose filename equals savingFilename counts. SAVED, CANCELLED
 * and ERROR differ only in which event is re-broadcast. Each clears saving and savingFilename and
 * then, if requestCache left a filename in queuedFilename, starts loading it. The load therefore
 * follows the save even when the save failed or was cancelled, so a requested switch is not lost.
 */
package com.brivitro.classic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.brivitro.classic.AudioCacheSaver.broadcast.SAVED".equals(action)) {
            String filename = intent.getStringExtra("com.brivitro.classic.extra.FILENAME");
            // Replies naming another file leave the saving state untouched.
            if (filename != null && filename.equals(service.savingFilename)) {

                service.broadcastSaved(filename);

                service.saving = false;
                this.service.savingFilename = "";

                // a cache requested while saving is loaded now
                if (service.queuedFilename != null && service.queuedFilename.length() > 0) {
                    service.loadCache(service.queuedFilename);
                    // loadCache already empties the queue when it starts that file. Emptying it
                    // again also covers the case where loadCache skipped the request because the
                    // same file was already loading.
                    service.queuedFilename = "";
                }
            }
        } else if ("com.brivitro.classic.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
            String filename = intent.getStringExtra("com.brivitro.classic.extra.FILENAME");
            if (filename != null && filename.equals(service.savingFilename)) {
                service.broadcastCancelled(filename);

                service.saving = false;
                this.service.savingFilename = "";

                if (service.queuedFilename != null && service.queuedFilename.length() > 0) {
                    service.loadCache(service.queuedFilename);
                    service.queuedFilename = "";
                }
            }
        } else if ("com.brivitro.classic.AudioCacheSaver.broadcast.ERROR".equals(action)) {
            String filename = intent.getStringExtra("com.brivitro.classic.extra.FILENAME");
            if (filename != null && filename.equals(service.savingFilename)) {

                service.broadcastError();
                service.saving = false;
                this.service.savingFilename = "";

                if (service.queuedFilename != null && service.queuedFilename.length() > 0) {
                    service.loadCache(service.queuedFilename);
                    service.queuedFilename = "";
                }
            }
        }
    }
}
