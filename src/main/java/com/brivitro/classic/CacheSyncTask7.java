package com.brivitro.classic;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Brings each playlist item's cache entry in line with storage and playback state, off the UI
 * thread. radio must be set before the task runs.
 */
final class CacheSyncTask7 extends AsyncTask {
    Radio116837 radio;

    /**
     * Returns true only if some cache flag or state was written. A null playlist, a null cache
     * service or an empty playlist all return false.
     */
    @Override
    protected final Object doInBackground(Object[] objArr) {
        boolean changed = false;
        int n;
        if (this.radio.playlist != null && this.radio.cacheService != null) {
            boolean storageAvailable = FileUtils.isExternalStorageAvailable();
            boolean storageWritable = FileUtils.isExternalStorageWritable();

            // With a playback service, cache states also follow what it is playing. Without one,
            // only the cached flags are checked.
            if (this.radio.playbackService != null) {
                Playlist playbackPlaylist = this.radio.playbackService.getPlaylist();
                boolean isMatchingPlaylist = this.radio.playlist.isSameAs(playbackPlaylist);

                // The service's current item is used only when both sides hold the same playlist.
                // Otherwise isMatchingPlaylist is false, so no item is treated as current.
                AudioItem playbackItem = isMatchingPlaylist
                        ? this.radio.playbackService.getCurrentItem()
                        : AudioItem.empty();

                n = this.radio.playlist.size();
                // Checking isCancelled on each pass lets a cancel stop the walk between items.
                for (int i = 0; i < n && !isCancelled(); i++) {
                    AudioItem item = this.radio.playlist.get(i);
                    // Null slots are skipped rather than failing the whole pass.
                    if (item == null) {
                        continue;
                    }
                    String itemId = item.getPath();
                    boolean isCurrentItem = item.matches(playbackItem);

                    if (this.radio.cacheService.contains(itemId)) {
                        CacheItem cacheItem = this.radio.cacheService.getItem(itemId);

                        // A cached entry keeps its flag only when external storage is available
                        // and isNewBadHtml returns true for it. In every other case the flag is
                        // cleared.
                        boolean shouldStop = cacheItem.isCached();
                        if (shouldStop && storageAvailable && this.radio.isNewBadHtml(itemId)) {
                            shouldStop = false;
                        }
                        if (shouldStop) {
                            this.radio.cacheService.setCached(itemId, false);
                            changed = true;
                        }

                        CacheState state = cacheItem.getState();
                        // A queued entry starts caching only on writable storage, and only for a
                        // cacheable item whose cache entry is not yet complete.
                        if (storageWritable && state == CacheState.QUEUED) {
                            if (item.isCacheable() && !item.getCacheEntry().isComplete()) {
                                this.radio.cacheService.startCaching(item.getPath(), false, false);
                            }
                        } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                            // A PLAYING or STREAMING mark stays only on the service's current
                            // item. Any other holder is set to STOPPED.
                            if (!isMatchingPlaylist || !isCurrentItem) {
                                this.radio.cacheService.setState(itemId, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                    }

                    // The item being handled by the playback service mirrors its playback state
                    if (isMatchingPlaylist && isCurrentItem) {
                        // This runs even when the cache service has no entry for itemId, and it
                        // runs after the stop step, so the current item's state is written last.
                        // If the service is neither playing nor paused, the state is left as it
                        // is.
                        if (this.radio.playbackService.isPlaying()) {
                            if (this.radio.playbackService.isStreaming()) {
                                this.radio.cacheService.setState(itemId, CacheState.STREAMING);
                                changed = true;
                            } else {
                                this.radio.cacheService.setState(itemId, CacheState.PLAYING);
                                changed = true;
                            }
                        } else if (this.radio.playbackService.isPaused()) {
                            this.radio.cacheService.setState(itemId, CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }
            } else {
                // Without a playback service, only the cached flags are brought in line. States
                // are left untouched.
                n = this.radio.playlist.size();
                for (int i = 0; i < n && !isCancelled(); i++) {
                    AudioItem item = this.radio.playlist.get(i);
                    if (item == null) {
                        continue;
                    }
                    String itemId = item.getPath();
                    if (!this.radio.cacheService.contains(itemId)) {
                        continue;
                    }
                    CacheItem cacheItem = this.radio.cacheService.getItem(itemId);
                    boolean shouldStop = cacheItem.isCached();
                    if (shouldStop && storageAvailable && this.radio.isNewBadHtml(itemId)) {
                        shouldStop = false;
                    }
                    if (shouldStop) {
                        this.radio.cacheService.setCached(itemId, false);
                        changed = true;
                    }
                }
            }
        } else if (this.radio.playlist != null) {
            AudioCacheService radio23 = this.radio.cacheService;
        }

        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        // This runs on the UI thread, so the adapter refresh happens here. A cancelled task or a
        // false result leaves the list as it is.
        Boolean bool = (Boolean) result;
        if (!this.isCancelled() && bool) {
            BaseAdapter adapter = (BaseAdapter) this.radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
