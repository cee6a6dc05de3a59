/*
 * Runs a background pass that brings the cache entry of each playlist item into line with storage
 * and playback. For each item URI the cache service holds, it clears the cached flag when storage
 * is unavailable or the file is missing, starts downloads for queued items, and stops playing or
 * streaming entries that are not the service's current item. The current item then takes the
 * service's state. The Boolean result says whether anything changed, and onPostExecute refreshes
 * the list adapter only in that case.
 */
package com.brivitro.classic;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTaskA extends AsyncTask<Object, Object, Object> {

    Radio116823 radio;

    @Override
    protected Object doInBackground(Object[] params) {
        boolean result = true;
        // With no playlist or no cache service, the pass does nothing and returns false, so the
        // adapter is not refreshed.
        if (radio.playlist == null || radio.audioCacheService == null) {
            if (radio.playlist == null || radio.audioCacheService == null) {
                result = false;
            }
        } else {
            boolean storageAvailable = FileUtils.isExternalStorageAvailable();
            boolean storageWritable = FileUtils.isExternalStorageWritable();
            boolean changed;
            if (radio.audioService != null) {
                // When the service holds a different playlist, playlistInService is false, so
                // every PLAYING or STREAMING entry goes to STOPPED and no item gets the service's
                // state.
                boolean playlistInService = radio.playlist.matches(radio.audioService.getPlaylist());
                AudioItem currentItem;
                int count;
                changed = false;
                if (playlistInService) {
                    currentItem = radio.audioService.getCurrentItem();
                } else {
                    currentItem = AudioItem.empty();
                }
                count = radio.playlist.size();
                // isCancelled() is checked before each item, so a cancel stops the loop partway;
                // onPostExecute then returns early as well.
                for (int index = 0; index < count && !isCancelled(); index++) {
                    AudioItem item = radio.playlist.getItem(index);
                    if (item != null) {
                        String key = item.getUri();
                        boolean isCurrent = item.isSameAs(currentItem);
                        if (radio.audioCacheService.containsItem(key)) {
                            CacheItem cacheItem = radio.audioCacheService.getItem(key);
                            // Example: a cached entry whose file the activity no longer finds
                            // loses its flag, and while external storage is unavailable every
                            // cached entry does.
                            if (cacheItem.isCached() && (!storageAvailable || !Radio116823.isCached(radio, key))) {
                                radio.audioCacheService.setItemFlag(key, false);
                                changed = true;
                            }
                            CacheState cacheState = cacheItem.getState();
                            // A QUEUED entry downloads only when storage is writable and the item
                            // is downloadable and not a live stream; otherwise it stays queued.
                            if (storageWritable && cacheState == CacheState.QUEUED) {
                                if (item.isDownloadable() && !item.getType().isLiveStream()) {
                                    radio.audioCacheService.download(item.getUri(), false, false);
                                }
                            } else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!playlistInService || !isCurrent)) {
                                radio.audioCacheService.setItemState(key, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // This runs even when the cache service has no entry for the key. Every
                        // pass with a playing or paused current item reports a change, so the
                        // adapter is refreshed each time.
                        if (playlistInService && isCurrent) {
                            if (radio.audioService.isPlaying()) {
                                if (radio.audioService.isStreaming()) {
                                    radio.audioCacheService.setItemState(key, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    radio.audioCacheService.setItemState(key, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (radio.audioService.isPaused()) {
                                radio.audioCacheService.setItemState(key, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // Without the audio service only cached flags are corrected; states and downloads
                // are left untouched.
                int count = radio.playlist.size();
                changed = false;
                for (int index = 0; index < count && !isCancelled(); index++) {
                    AudioItem item = radio.playlist.getItem(index);
                    if (item != null) {
                        String key = item.getUri();
                        if (radio.audioCacheService.containsItem(key) && radio.audioCacheService.getItem(key).isCached() && (!storageAvailable || !Radio116823.isCached(radio, key))) {
                            radio.audioCacheService.setItemFlag(key, false);
                            changed = true;
                        }
                    }
                }
            }
            return new Boolean(changed);
        }
        return new Boolean(result);
    }

    @Override
    protected void onCancelled() {
    }

    @Override
    protected void onPostExecute(Object result) {
        boolean changed;
        changed = ((Boolean) result).booleanValue();
        // A cancel or an unchanged pass skips notifyDataSetChanged, so the list redraws only after
        // some entry was updated.
        if (isCancelled() || !changed)
            return;
        BaseAdapter baseadapter = (BaseAdapter) radio.getListAdapter();
        if (baseadapter != null)
            baseadapter.notifyDataSetChanged();
    }
}
