/*
 * Brings the cache records of radio.playlist in line with storage and playback state on a
 * background thread. doInBackground drops cached flags whose files are missing and starts queued
 * downloads. It stops play states on items that are no longer current and marks the current item's
 * play state, returning whether anything changed. onPostExecute refreshes the list adapter on the
 * UI thread only after a change. radio must be assigned before the task executes.
 */
package com.brivitro.classic;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Radio116816CacheSyncTask extends AsyncTask {

    Radio116816 radio;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean dirty = false;
        // With no playlist or cache service the task returns false at once, so no refresh follows.
        if (radio.playlist == null || radio.cacheService == null) {
            return new Boolean(false);
        }

        // Storage availability and writability are sampled once per run, not per item.
        boolean storageAvailable = FileUtils.isExternalStorageAvailable();
        boolean storageWritable = FileUtils.isExternalStorageWritable();

        if (radio.audioService != null) {
            // The service's current item is used only when the service holds this playlist;
            // otherwise AudioItem.empty() is compared, and isSamePlaylist alone keeps every
            // play-state update below from running.
            boolean isSamePlaylist = radio.playlist.matches(radio.audioService.getPlaylist());
            AudioItem currentItem = isSamePlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();

            int playlistSize = radio.playlist.size();
            int index = 0;
            while (index < playlistSize) {
                // Checked before each item, so a cancelled run stops early and returns the changes
                // made so far.
                if (isCancelled()) return new Boolean(dirty);

                AudioItem playlistItem = radio.playlist.getItem(index);
                if (playlistItem != null) {
                    String uri = playlistItem.getUri();
                    boolean itemMatchesCurrent = playlistItem.isSameAs(currentItem);

                    if (radio.cacheService.containsItem(uri)) {
                        CacheItem cacheItem = radio.cacheService.getItem(uri);
                        if (cacheItem.isCached()) {
                            // A cached flag survives only while storage is available and the item
                            // has its cached file.
                            boolean skipRemoval = storageAvailable && radio.isCached(uri);
                            if (!skipRemoval) {
                                radio.cacheService.setItemFlag(uri, false);
                                dirty = true;
                            }
                        }

                        // The state comes from the CacheItem fetched above, even when its cached
                        // flag was just cleared.
                        CacheState state = cacheItem.getState();
                        // Queued items download only on writable storage, when the item is
                        // downloadable and not a live stream.
                        if (storageWritable && state == CacheState.QUEUED) {
                            if (playlistItem.isDownloadable() && !playlistItem.getType().isLiveStream()) {
                                radio.cacheService.download(playlistItem.getUri(), false, false);
                            }
                        } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                            // A PLAYING or STREAMING record is set to STOPPED unless it is the
                            // current item of this playlist, for example after the service moved
                            // on to another track.
                            boolean isActive = isSamePlaylist && itemMatchesCurrent;
                            if (!isActive) {
                                radio.cacheService.setItemState(uri, CacheState.STOPPED);
                                dirty = true;
                            }
                        }
                    }

                    // The current item is then marked from the service: STREAMING or PLAYING while
                    // playing, PAUSED while paused, untouched otherwise. This also runs when the
                    // cache holds no record for the URI. dirty becomes true on every run while the
                    // item plays or is paused, even with no real change.
                    if (isSamePlaylist && itemMatchesCurrent) {
                        if (radio.audioService.isPlaying()) {
                            if (radio.audioService.isStreaming()) {
                                radio.cacheService.setItemState(uri, CacheState.STREAMING);
                                dirty = true;
                            } else {
                                radio.cacheService.setItemState(uri, CacheState.PLAYING);
                                dirty = true;
                            }
                        } else if (radio.audioService.isPaused()) {
                            radio.cacheService.setItemState(uri, CacheState.PAUSED);
                            dirty = true;
                        }
                    }
                }
                index++;
            }
        } else {
            // With no audio service, only the cached flag is reconciled and play states stay
            // untouched.
            int playlistSize = radio.playlist.size();
            int index = 0;
            while (index < playlistSize) {
                if (isCancelled()) return new Boolean(dirty);

                AudioItem playlistItem = radio.playlist.getItem(index);
                if (playlistItem != null) {
                    String uri = playlistItem.getUri();
                    if (radio.cacheService.containsItem(uri)) {
                        CacheItem cacheItem = radio.cacheService.getItem(uri);
                        if (cacheItem.isCached()) {
                            boolean skipRemoval = storageAvailable && radio.isCached(uri);
                            if (!skipRemoval) {
                                radio.cacheService.setItemFlag(uri, false);
                                dirty = true;
                            }
                        }
                    }
                }
                index++;
            }
        }

        return new Boolean(dirty);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean dirty = (Boolean) result;
        // The refresh needs both a change and an uncancelled task; a null adapter is skipped.
        if (!isCancelled() && dirty.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

}
