/*
 * Brings the cache service's per-item records in line with the files on storage and with what the
 * playback service is doing, on a background thread, then redraws the list if any record changed.
 * doInBackground walks the playlist in order. It clears cached flags that no longer check out,
 * starts downloads for queued items, stops entries that no longer play, and writes the live state
 * of the service's current item. The constructor leaves radio null, so the caller must assign it
 * before execute. The Boolean result reaches onPostExecute, which refreshes the adapter only after
 * an uncancelled run that changed something.
 */
package com.brivitro.classic;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Radio116834CacheRefreshTask extends AsyncTask {
    /**
     * Assigned by the caller after construction; doInBackground and onPostExecute both dereference
     * it.
     */
    Radio116834 radio;

    Radio116834CacheRefreshTask() {
    }

    @Override
    protected Object doInBackground(Object[] itemArray) {
        // Becomes true on any setItemFlag or setItemState call; starting a download alone leaves
        // it false.
        boolean changed = false;
        // With no playlist or no cache service nothing is touched and the result is false.
        if (this.radio.playlist != null && this.radio.audioCacheService != null) {
            // Without available external storage, isCached is never consulted, so every
            // cached entry loses its flag.
            boolean canCheckStorage = FileUtils.isExternalStorageAvailable();
            // Only the start of queued downloads depends on writable storage.
            boolean canCache = FileUtils.isExternalStorageWritable();
            if (this.radio.audioService != null) {
                // If the service holds another list, current is an empty item, so isCurrent is
                // false for every entry and each PLAYING or STREAMING entry is stopped.
                boolean samePlaylist = this.radio.playlist.matches(this.radio.audioService.getPlaylist());
                AudioItem current = samePlaylist ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
                int count = this.radio.playlist.size();
                // isCancelled is checked before each position, so a cancel stops the walk between
                // entries and keeps the writes already made.
                for (int position = 0; position < count && !this.isCancelled(); ++position) {
                    AudioItem item = this.radio.playlist.getItem(position);
                    if (item == null) continue;
                    String url = item.getUri();
                    boolean isCurrent = item.isSameAs(current);
                    boolean hasItem = this.radio.audioCacheService.containsItem(url);
                    if (hasItem) {
                        CacheItem cacheItem = this.radio.audioCacheService.getItem(url);
                        // Example: a flagged entry with storage available but isCached reporting
                        // the file missing loses its flag and sets changed.
                        if (cacheItem.isCached() && !(canCheckStorage && Radio116834.isCached(this.radio, url))) {
                            this.radio.audioCacheService.setItemFlag(url, false);
                            changed = true;
                        }
                        CacheState state = cacheItem.getState();
                        // Queued entries start downloading only when storage is writable and the
                        // item is downloadable and not a live stream.
                        if (canCache && state == CacheState.QUEUED) {
                            if (item.isDownloadable() && !item.getType().isLiveStream()) {
                                this.radio.audioCacheService.download(item.getUri(), false, false);
                            }
                        } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !isCurrent)) {
                            // Stale live states are reset, so only the service's current item can
                            // keep a playing or streaming state.
                            this.radio.audioCacheService.setItemState(url, CacheState.STOPPED);
                            changed = true;
                        }
                    }
                    // Only the service's current item gets past this point. Its state is written
                    // from the service even when the cache held no entry for its URI.
                    if (!samePlaylist || !isCurrent) continue;
                    // Streaming takes priority over PLAYING. A service that is neither playing nor
                    // paused leaves the entry's state as it is.
                    if (this.radio.audioService.isPlaying()) {
                        if (this.radio.audioService.isStreaming()) {
                            this.radio.audioCacheService.setItemState(url, CacheState.STREAMING);
                            changed = true;
                            continue;
                        }
                        this.radio.audioCacheService.setItemState(url, CacheState.PLAYING);
                        changed = true;
                        continue;
                    }
                    if (!this.radio.audioService.isPaused()) continue;
                    this.radio.audioCacheService.setItemState(url, CacheState.PAUSED);
                    changed = true;
                }
            } else {
                // Without the playback service only the cached flags are reconciled; states and
                // downloads are left alone.
                int size = this.radio.playlist.size();
                for (int i = 0; i < size && !this.isCancelled(); ++i) {
                    AudioItem entry = this.radio.playlist.getItem(i);
                    if (entry == null) continue;
                    String key = entry.getUri();
                    if (!this.radio.audioCacheService.containsItem(key)) continue;
                    CacheItem cacheItem = this.radio.audioCacheService.getItem(key);
                    // Skips unflagged entries and entries confirmed on available storage; every
                    // other flagged entry loses its flag.
                    if (!cacheItem.isCached() || canCheckStorage && Radio116834.isCached(this.radio, key)) continue;
                    this.radio.audioCacheService.setItemFlag(key, false);
                    changed = true;
                }
            }
        } else if (this.radio.playlist != null && this.radio.audioCacheService == null) {
        }
        // Boxed because the raw AsyncTask passes results as Object; onPostExecute casts it back.
        return new Boolean(changed);
    }

    @Override
    protected void onPostExecute(Object result) {
        Boolean changed = (Boolean)result;
        // No redraw happens after a cancelled run or a run that changed no entry.
        if (!this.isCancelled() && changed.booleanValue()) {
            // The cast requires the list adapter to be a BaseAdapter; the null check covers an
            // activity with no adapter set.
            BaseAdapter adapter = (BaseAdapter)this.radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * No cleanup on cancel: records already written stay written and no refresh is posted.
     */
    @Override
    protected void onCancelled() {
    }
}
