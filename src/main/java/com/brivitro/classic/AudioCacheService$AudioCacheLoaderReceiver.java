/*
 * Handles the replies the cache loader broadcasts for the owning service. Only a reply whose
 * filename equals the service's loadingFilename is acted on, so replies for an earlier or
 * unrelated load are ignored. A LOADED reply installs the map carried in the intent as the
 * service's cache and default file, attaches a listener and announces the load. CANCELLED and
 * ERROR replies only announce the outcome. Each accepted reply ends by clearing loading and
 * loadingFilename, so loadCache can later start the same file again.
 */
package com.brivitro.classic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.brivitro.classic.AudioCacheLoader.broadcast.LOADED".equals(action)) {
            String filename = intent.getStringExtra("com.brivitro.classic.extra.FILENAME");
            if (filename != null && filename.equals(service.loadingFilename)) {

                service.defaultFilename = filename;
                service.cache = (AudioCacheMap) intent.getParcelableExtra("com.brivitro.classic.extra.AUDIO_CACHE");

                // Emptying the queue here stops the saver receiver from loading this same file
                // again after a later save.
                if (filename.equals(service.queuedFilename)) {
                    service.queuedFilename = "";
                }

                service.cache.setListener(new CacheLoadListener(this));

                service.broadcastLoaded(filename);

                service.loading = false;
                this.service.loadingFilename = "";

            }

        } else if ("com.brivitro.classic.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
            String filename = intent.getStringExtra("com.brivitro.classic.extra.FILENAME");
            if (filename != null && filename.equals(service.loadingFilename)) {

                service.broadcastCancelled(filename);
                service.loading = false;
                this.service.loadingFilename = "";

            }
        } else if ("com.brivitro.classic.AudioCacheLoader.broadcast.ERROR".equals(action)) {
            String filename = intent.getStringExtra("com.brivitro.classic.extra.FILENAME");
            if (filename != null && filename.equals(service.loadingFilename)) {

                service.broadcastError();
                service.loading = false;
                service.loadingFilename = "";
            }
        }
    }
}
