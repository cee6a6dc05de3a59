/*
 * Reconciles the cache service's records with the owner screen's playlist on a background thread,
 * then refreshes the list on the UI thread when anything changed. doInBackground walks the
 * playlist items that have a cache entry and unpins pinned entries whose file is missing or whose
 * external storage is unavailable. When an audio service is bound, it also starts downloads for
 * some queued entries, resets stale playing or streaming states to stopped and writes the
 * service's current item state. The resulting flag reaches onPostExecute, which notifies the list
 * adapter.
 */
package com.brivitro.classic;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask9 extends AsyncTask<Object, AudioItem, Boolean> {
    /**
     * Screen whose playlist, services and list adapter the task reads; the shown constructor
     * leaves it unset, so it must be assigned before execute.
     */
    Radio116841 owner;

    CacheSyncTask9() { super(); }

    @Override
    protected final Boolean doInBackground(Object[] params) {
        // Set by every flag or state write, so the adapter refresh only happens after a write.
        boolean changed = false;

        if (owner.playlist != null && owner.audioCacheService != null) {
            // Storage checks are read once per run, not once per item.
            boolean externalAvailable = FileUtils.isExternalStorageAvailable();
            boolean externalWritable = FileUtils.isExternalStorageWritable();
            boolean playlistChanged = false;

            if (owner.audioService != null) {
                // When contains returns false, current becomes AudioItem.empty(), every playing or
                // streaming entry is reset to stopped below, and no state is copied from the
                // service.
                playlistChanged = owner.playlist.contains(owner.audioService.getPlaylist());
                AudioItem current = playlistChanged
                        ? owner.audioService.getCurrentItem()
                        : AudioItem.empty();
                int playlistSize = owner.playlist.size();
                for (int i = 0; i < playlistSize; i++) {
                    // Checked per item so a cancelled task stops mid-list; onPostExecute checks
                    // cancellation again as well.
                    if (isCancelled())  break;
                    AudioItem item = owner.playlist.getItem(i);
                    if (item != null) {
                        String itemKey = item.getKey();
                        boolean isCurrent = item.isSameAs(current);
                        if (owner.audioCacheService.containsItem(itemKey)) {
                            CacheItem cacheItem = owner.audioCacheService.getItem(itemKey);
                            if (cacheItem.isPinned()) {
                                // A pinned entry is unpinned when external storage is unavailable
                                // or the owner finds no file for the key.
                                if (!externalAvailable || !owner.fileExists(itemKey)) {
                                    owner.audioCacheService.setItemFlag(itemKey, false);
                                    changed = true;
                                }
                            }
                            CacheState cacheState = cacheItem.getState();
                            // Only queued entries on writable storage can start a download, and
                            // only for cacheable items whose cache settings are not enabled; the
                            // download call does not set changed.
                            if (externalWritable && cacheState == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getCacheSettings().isEnabled()) {
                                    owner.audioCacheService.download(item.getKey(), false, false);
                                }
                            }
                            else if (cacheState == CacheState.PLAYING ||
                                    cacheState == CacheState.STREAMING) {
                                // A playing or streaming entry keeps its state only if it is the
                                // service's current item from this playlist.
                                if (!playlistChanged || !isCurrent) {
                                    owner.audioCacheService.setItemState(itemKey, CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }
                        // This runs for the current item even without a cache entry, and it writes
                        // on every pass, so a streaming item is set to STREAMING and changed
                        // becomes true each run; an item neither playing nor paused is not
                        // written.
                        if (playlistChanged && isCurrent) {
                            if (owner.audioService.isPlaying()) {
                                if (owner.audioService.isStreaming()) {
                                    owner.audioCacheService.setItemState(itemKey,
                                            CacheState.STREAMING);
                                    changed = true;
                                }
                                else {
                                    owner.audioCacheService.setItemState(itemKey, CacheState.PLAYING);
                                    changed = true;
                                }
                            }
                            else if (owner.audioService.isPaused()) {
                                owner.audioCacheService.setItemState(itemKey, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            }
            else {
                int playlistSize = owner.playlist.size();
                // without an audio service only the pinned flags are checked
                for (int i = 0; i < playlistSize; i++) {
                    if (isCancelled())  break;
                    AudioItem item = owner.playlist.getItem(i);
                    if (item != null) {
                        String itemKey = item.getKey();
                        if (owner.audioCacheService.containsItem(itemKey)) {
                            CacheItem cacheItem = owner.audioCacheService.getItem(itemKey);
                            if (cacheItem.isPinned()) {
                                if (!externalAvailable || !owner.fileExists(itemKey)) {
                                    owner.audioCacheService.setItemFlag(itemKey, false);
                                    changed = true;
                                }
                            }

                        }
                    }
                }
            }
        }
        else {
            if (owner.playlist != null) {
                AudioCacheService cacheService = owner.audioCacheService;
            }
        }

        return changed;
    }

    @Override
    protected final void onPostExecute(Boolean changed) {
        // Only an uncancelled run that reported a change refreshes, and the cast requires the list
        // adapter to be a BaseAdapter.
        if (!isCancelled() && changed) {
            BaseAdapter adapter = (BaseAdapter) owner.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected final void onCancelled() {
    }
}
