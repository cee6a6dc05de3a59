/*
 * Reconciles, off the UI thread, the cache service's record for each item of a Radio116828
 * playlist with storage and playback, then refreshes the list if any record was rewritten. A
 * cached flag is cleared when storage is missing or radio.isCached rejects the item. With an audio
 * service bound, it also starts downloads for queued items, resets stale playing or streaming
 * records to STOPPED, and marks the service's current item as streaming, playing or paused. radio
 * has to be set before execute.
 */
package com.brivitro.classic;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask3 extends AsyncTask<Object, Object, Object> {
    /**
     * Set by the caller before execute(); doInBackground reads it without a null check.
     */
    Radio116828 radio;

    @Override
    protected final Object doInBackground(Object... params) {
        // A missing playlist or cache service ends the run at once with false, so onPostExecute
        // does not refresh.
        if (radio.playlist == null || radio.audioCacheService == null) {
            return new Boolean(false);
        }

        boolean changed = false;
        // Both storage checks are made once, before the loop, and hold for every item.
        boolean hasStorage = FileUtils.isExternalStorageAvailable();
        boolean canWrite = FileUtils.isExternalStorageWritable();

        if (radio.audioService != null) {
            // If the service plays another list, isCurrentInService is false; the final marking
            // step is skipped for all items and any PLAYING or STREAMING record becomes STOPPED.
            boolean isCurrentInService = radio.playlist.matches(radio.audioService.getPlaylist());
            AudioItem currentServiceItem = isCurrentInService ? radio.audioService.getCurrentItem() : AudioItem.empty();
            int totalItems = radio.playlist.size();

            // The loop also ends when the task is cancelled, leaving earlier writes in place.
            for (int i = 0; i < totalItems && !isCancelled(); i++) {
                AudioItem item = radio.playlist.getItem(i);
                
                if (item == null) {
                    continue;
                }

                String cacheId = item.getUri();
                boolean isCurrentItem = item.isSameAs(currentServiceItem);

                if (radio.audioCacheService.containsItem(cacheId)) {
                    CacheItem cacheItem = radio.audioCacheService.getItem(cacheId);
                    
                    if (cacheItem.isCached()) {
                        // Without storage, inUse is false, so the flag is cleared.
                        boolean inUse = hasStorage && radio.isCached(cacheId);
                        
                        if (!inUse) {
                            radio.audioCacheService.setItemFlag(cacheId, false);
                            changed = true;
                        }
                    }

                    CacheState currentState = cacheItem.getState();

                    // A download starts only for a QUEUED record on writable storage whose item is
                    // downloadable and not a live stream; it does not count as a change.
                    if (canWrite && currentState == CacheState.QUEUED) {
                        if (item.isDownloadable() && !item.getType().isLiveStream()) {
                            radio.audioCacheService.download(item.getUri(), false, false);
                        }
                    } else if (currentState == CacheState.PLAYING || currentState == CacheState.STREAMING) {
                        // A PLAYING or STREAMING record survives only for the current item of the
                        // list the service is playing.
                        if (!isCurrentInService || !isCurrentItem) {
                            radio.audioCacheService.setItemState(cacheId, CacheState.STOPPED);
                            changed = true;
                        }
                    }
                }

                // Applies to the current item whether or not it had a cache entry: streaming gives
                // STREAMING, other playback gives PLAYING, paused gives PAUSED, and otherwise
                // nothing is written.
                if (isCurrentInService && isCurrentItem) {
                    if (radio.audioService.isPlaying()) {
                        if (radio.audioService.isStreaming()) {
                            radio.audioCacheService.setItemState(cacheId, CacheState.STREAMING);
                            changed = true;
                        } else {
                            radio.audioCacheService.setItemState(cacheId, CacheState.PLAYING);
                            changed = true;
                        }
                    } else if (radio.audioService.isPaused()) {
                        radio.audioCacheService.setItemState(cacheId, CacheState.PAUSED);
                        changed = true;
                    }
                }
            }
        } else {
            // No audio service: only stale cached flags are cleared.
            int totalItems = radio.playlist.size();

            for (int i = 0; i < totalItems && !isCancelled(); i++) {
                AudioItem item = radio.playlist.getItem(i);
                
                if (item == null) {
                    continue;
                }

                String cacheId = item.getUri();

                if (radio.audioCacheService.containsItem(cacheId)) {
                    CacheItem cacheItem = radio.audioCacheService.getItem(cacheId);
                    
                    if (cacheItem.isCached()) {
                        boolean inUse = hasStorage && radio.isCached(cacheId);
                        
                        if (!inUse) {
                            radio.audioCacheService.setItemFlag(cacheId, false);
                            changed = true;
                        }
                    }
                }
            }
        }

        // The result is false when no flag or state was written.
        return new Boolean(changed);
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        
        // Cancelled runs and unchanged results leave the list as drawn; a missing adapter is
        // skipped.
        if (!isCancelled() && changed) {
            BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
            
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected final void onCancelled() {
        // Task was cancelled
    }
}
