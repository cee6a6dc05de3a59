/*
 * Keeps per-item download status in the service's cache in step with broadcasts from the file
 * downloader, and forwards the outcome as the service's own events. Every branch first requires a
 * non-empty source URI that the current cache already contains, so downloads of unknown items
 * change nothing. DOWNLOADING and DOWNLOADED update the state and re-broadcast with the target
 * path. CANCELLED only records the state. ERROR records it and reports the downloader's message
 * when there is one.
 */
package com.brivitro.classic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheService$FileDownloaderReceiver(AudioCacheService service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.brivitro.classic.FileDownloader.broadcast.DOWNLOADING".equals(action)) {

            String urlString = intent.getStringExtra("com.brivitro.classic.extra.FROM_URI");
            if (urlString != null && urlString.length() > 0) {
                if (service.cache.containsItem(urlString)) {

                    String toPath = intent.getStringExtra("com.brivitro.classic.extra.TO_PATH");

                    service.cache.setItemState(urlString,CacheState.DOWNLOADING);

                    service.broadcastDownloading(urlString,toPath);
                }
            }
        }

        // This test stands apart from the else-if chain, but an intent carries a single action, so
        // at most one branch runs.
        if ("com.brivitro.classic.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
            String fromUri = intent.getStringExtra("com.brivitro.classic.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0) {
                if (service.cache.containsItem(fromUri)) {

                    String toPath = intent.getStringExtra("com.brivitro.classic.extra.TO_PATH");

                    // The present flag is set here and set back to false by deleteItem when the
                    // file is found missing.
                    service.cache.setItemFlag(fromUri, true);
                    service.cache.setItemState(fromUri,CacheState.DOWNLOADED);

                    boolean autoplay = intent.getBooleanExtra("com.brivitro.classic.extra.AUTOPLAY",false);

                    service.broadcastDownloaded(fromUri,toPath,autoplay);
                }
            }
        } else if ("com.brivitro.classic.FileDownloader.broadcast.CANCELLED".equals(action)) {

            String urlString = intent.getStringExtra("com.brivitro.classic.extra.FROM_URI");
            if (urlString != null && urlString.length() > 0) {
                if (service.cache.containsItem(urlString)) {

                    service.cache.setItemState(urlString, CacheState.CANCELLED);
                }
            }
        } else if ("com.brivitro.classic.FileDownloader.broadcast.ERROR".equals(action)) {
            String urlString = intent.getStringExtra("com.brivitro.classic.extra.FROM_URI");
            if (urlString != null && urlString.length() > 0) {
                if (service.cache.containsItem(urlString)) {
                    service.cache.setItemState(urlString,CacheState.ERROR);

                    String message = intent.getStringExtra("com.brivitro.classic.extra.ERROR_MESSAGE");
                    // A non-empty message goes out as the FILE extra of the ERROR event. A missing
                    // or empty one falls back to the generic ERROR with an empty FILE extra.
                    if (message!=null && message.length()>0){
                        service.broadcastFileError(message);
                    } else {
                        service.broadcastError();
                    }
                }
            }
        }
    }
}
