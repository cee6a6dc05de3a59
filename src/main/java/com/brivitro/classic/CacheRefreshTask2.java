/*
 * Brings each playlist item's cache flag and play state in line with storage and the player, off
 * the UI thread, and reports whether anything changed. doInBackground reads the radio field, so
 * that field must be assigned before the task is executed. When the result is TRUE and the task
 * was not cancelled, onPostExecute refreshes the list on the UI thread. With no audio service
 * bound, only the cache-flag check runs.
 */
package com.brivitro.classic;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask2 extends AsyncTask
{
    Radio116831 radio;

    // Brings the cache flags and play states of the playlist items in line with the player
    @Override
    protected final Object doInBackground(Object[] _placeholder)
    {
        boolean changed = false;
        // Without both a playlist and a cache service, nothing is checked and FALSE is returned,
        // so the list is not refreshed.
        if (radio.playlist != null && radio.cacheService != null) {
            int n;
            int size;
            boolean isCurrent;
            AudioItem currentItem;
            String key;
            boolean sameSong;
            CacheItem i;
            // Storage availability is read once per run, not once per item.
            boolean extAvail = FileUtils.isExternalStorageAvailable();
            boolean extWrite = FileUtils.isExternalStorageWritable();
            if (radio.audioService != null) {
                // isCurrent holds only when the player holds this same playlist. Otherwise
                // AudioItem.empty() is what each item is compared with.
                isCurrent = radio.playlist.matches(radio.audioService.getPlaylist());
                currentItem = isCurrent ? radio.audioService.getCurrentItem() : AudioItem.empty();
                size = radio.playlist.size();
                n = 0;
                // Cancellation is checked before each item, so a cancelled run stops partway
                // through; AsyncTask then calls onCancelled instead of onPostExecute.
                while (n < size && !isCancelled()) {
                    AudioItem item = radio.playlist.getItem(n);
                    if (item != null) {
                        key = item.getUri();
                        sameSong = item.isSameAs(currentItem);
                        if (radio.cacheService.containsItem(key)) {
                            i = radio.cacheService.getItem(key);
                            if (i.isCached()) {
                                // An item flagged as cached loses the flag when external storage
                                // is unavailable or radio.isCached returns false for its URI.
                                if (!(extAvail && radio.isCached(key))) {
                                    radio.cacheService.setItemFlag(key, false);
                                    changed = true;
                                }
                            }
                            CacheState state = i.getState();
                            // A queued item is downloaded only with writable storage and only if
                            // it is downloadable and not a live stream. With unwritable storage, a
                            // QUEUED item falls to the else-if, which fails, so nothing happens.
                            if (extWrite && state == CacheState.QUEUED) {
                                if (item.isDownloadable() && !item.getType().isLiveStream()) {
                                    radio.cacheService.download(item.getUri(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) &&
                                    (!isCurrent || !sameSong)) {
                                radio.cacheService.setItemState(key, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The current song mirrors the player: streaming wins over playing, paused
                        // gives PAUSED, and any other player state leaves the item alone. changed
                        // is set even when the state already matched, so each run reports a change
                        // while the current song plays or is paused.
                        if (isCurrent && sameSong) {
                            if (radio.audioService.isPlaying()) {
                                if (radio.audioService.isStreaming()) {
                                    radio.cacheService.setItemState(key, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    radio.cacheService.setItemState(key, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (radio.audioService.isPaused()) {
                                radio.cacheService.setItemState(key, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                    n++;
                }
            } else {
                // Without an audio service, play states are left untouched and only stale cache
                // flags are cleared.
                size = radio.playlist.size();
                n = 0;
                while (n < size && !isCancelled()) {
                    AudioItem item = radio.playlist.getItem(n);
                    if (item != null) {
                        key = item.getUri();
                        if (radio.cacheService.containsItem(key)) {
                            i = radio.cacheService.getItem(key);
                            if (i.isCached()) {
                                if (!(extAvail && radio.isCached(key))) {
                                    radio.cacheService.setItemFlag(key, false);
                                    changed = true;
                                }
                            }
                        }
                    }
                    n++;
                }
            }
        }
        return Boolean.valueOf(changed);
    }

    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        Boolean updated = (Boolean) result;
        // Checked again here because a cancel can arrive after doInBackground returns.
        if (!isCancelled() && updated.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
