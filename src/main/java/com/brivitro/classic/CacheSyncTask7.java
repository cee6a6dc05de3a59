/*
 * Runs off the UI thread to bring Radio116837's audioCacheService entries in line with storage
 * state and the audio service, for each item of radio.playlist in index order. The radio field
 * must be set before execute. doInBackground returns whether any flag or state was written, and
 * onPostExecute then asks the list adapter to redraw. If the playlist or cache service is null,
 * nothing is read and false comes back.
 */
package com.brivitro.classic;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask7 extends AsyncTask {
    Radio116837 radio;

    @Override
    protected final Object doInBackground(Object[] objArr) {
        boolean changed = false;
        // n holds the playlist size read once at loop start, so items added during the run are not
        // visited.
        int n;
        if (this.radio.playlist != null && this.radio.audioCacheService != null) {
            // Storage status is sampled once per run rather than per item.
            boolean storageAvailable = FileUtils.isExternalStorageAvailable();
            boolean storageWritable = FileUtils.isExternalStorageWritable();

            if (this.radio.audioService != null) {
                Playlist playbackPlaylist = this.radio.audioService.getPlaylist();
                boolean isMatchingPlaylist = this.radio.playlist.matches(playbackPlaylist);

                // For a different list, playbackItem is AudioItem.empty(); isCurrentItem only
                // matters together with isMatchingPlaylist, so no row counts as current.
                AudioItem playbackItem = isMatchingPlaylist
                        ? this.radio.audioService.getCurrentItem()
                        : AudioItem.empty();

                n = this.radio.playlist.size();
                // The loop tests isCancelled before each item; a cancelled run returns the changes
                // it made so far.
                for (int i = 0; i < n && !isCancelled(); i++) {
                    AudioItem item = this.radio.playlist.getItem(i);
                    if (item == null) {
                        continue;
                    }
                    String itemId = item.getUri();
                    boolean isCurrentItem = item.isSameAs(playbackItem);

                    if (this.radio.audioCacheService.containsItem(itemId)) {
                        CacheItem cacheItem = this.radio.audioCacheService.getItem(itemId);

                        // A cached entry keeps its flag only when external storage is available
                        // and its cached file exists. In every other case the flag is
                        // cleared.
                        boolean shouldStop = cacheItem.isCached();
                        // Example: flag set, storage available, isCached true, so the flag is
                        // kept. Flag set, storage unavailable, so setItemFlag false runs and
                        // changed becomes true.
                        if (shouldStop && storageAvailable && this.radio.isCached(itemId)) {
                            shouldStop = false;
                        }
                        if (shouldStop) {
                            this.radio.audioCacheService.setItemFlag(itemId, false);
                            changed = true;
                        }

                        CacheState state = cacheItem.getState();
                        // Queued items download only on writable storage, and only when
                        // downloadable and not live; this does not mark changed.
                        if (storageWritable && state == CacheState.QUEUED) {
                            if (item.isDownloadable() && !item.getType().isLiveStream()) {
                                this.radio.audioCacheService.download(item.getUri(), false, false);
                            }
                        } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                            // Playing or streaming entries that are not the service's current item
                            // in the matching list are reset to STOPPED.
                            if (!isMatchingPlaylist || !isCurrentItem) {
                                this.radio.audioCacheService.setItemState(itemId, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                    }

                    // The item being handled by the playback service mirrors its playback state
                    if (isMatchingPlaylist && isCurrentItem) {
                        // Streaming is checked inside playing; with the service neither playing
                        // nor paused, the state from above is kept.
                        if (this.radio.audioService.isPlaying()) {
                            if (this.radio.audioService.isStreaming()) {
                                this.radio.audioCacheService.setItemState(itemId, CacheState.STREAMING);
                                changed = true;
                            } else {
                                this.radio.audioCacheService.setItemState(itemId, CacheState.PLAYING);
                                changed = true;
                            }
                        } else if (this.radio.audioService.isPaused()) {
                            this.radio.audioCacheService.setItemState(itemId, CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }
            } else {
                // With no audio service, only the cache-flag step runs; entries missing from the
                // cache service are skipped.
                n = this.radio.playlist.size();
                for (int i = 0; i < n && !isCancelled(); i++) {
                    AudioItem item = this.radio.playlist.getItem(i);
                    if (item == null) {
                        continue;
                    }
                    String itemId = item.getUri();
                    if (!this.radio.audioCacheService.containsItem(itemId)) {
                        continue;
                    }
                    CacheItem cacheItem = this.radio.audioCacheService.getItem(itemId);
                    boolean shouldStop = cacheItem.isCached();
                    if (shouldStop && storageAvailable && this.radio.isCached(itemId)) {
                        shouldStop = false;
                    }
                    if (shouldStop) {
                        this.radio.audioCacheService.setItemFlag(itemId, false);
                        changed = true;
                    }
                }
            }
        }

        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean bool = (Boolean) result;
        // Unboxes the result. Only an uncancelled run with changes notifies the adapter, and a
        // null adapter is skipped.
        if (!this.isCancelled() && bool) {
            BaseAdapter adapter = (BaseAdapter) this.radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
