/*
 * Background task that brings the cache service's per-URL entries in line with the playlist and
 * the playback state. doInBackground walks the playlist, clearing the cached flag of entries whose
 * file is missing or whose storage is unreadable, and starting downloads for queued entries. When
 * an audio service is bound, it also stops entries still marked playing or streaming that are no
 * longer current, and it marks the current item PLAYING, STREAMING or PAUSED. It returns whether
 * any entry changed, and onPostExecute then refreshes the list adapter on the UI thread. The radio
 * field must be set before execute, since this class never assigns it.
 */
package com.brivitro.classic;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Helper task performing resource cache synchronization.
 */
final class Radio116817CacheSyncTask extends AsyncTask<Object, CacheItem, Boolean> {

    @SuppressWarnings("boxing")
    @Override
    protected final Boolean doInBackground(Object... params) {
        boolean updated = false;
        // Without a playlist or a cache service nothing is checked and false is returned, so the
        // adapter is not refreshed.
        if ((this.radio.playlist != null) && (this.radio.audioCacheService != null)) {
            // Storage is checked once before the loop, so every item is judged by the same answer.
            final boolean readable = FileUtils.isExternalStorageAvailable();
            final boolean writable = FileUtils.isExternalStorageWritable();

            final AudioService service = this.radio.audioService;

            if (service != null) {
                final Playlist serviceList = service.getPlaylist();
                final boolean samePlaylist = this.radio.playlist.matches(serviceList);
                // When the service holds another playlist, the current-item branch below is
                // skipped because samePlaylist is false.
                final AudioItem currentItem = samePlaylist ? service.getCurrentItem() : AudioItem.empty();

                final int count = this.radio.playlist.size();
                for (int x = 0; x < count; x++) {
                    // Cancellation is checked before each item; for a cancelled task AsyncTask
                    // calls onCancelled instead of onPostExecute.
                    if (this.isCancelled()) {
                        break;
                    }

                    final AudioItem item = this.radio.playlist.getItem(x);
                    if (item == null) {
                        continue;
                    }
                    final String url = item.getUri();
                    final boolean currentUrl = item.isSameAs(currentItem);
                    if (this.radio.audioCacheService.containsItem(url)) {
                        final CacheItem ci = this.radio.audioCacheService.getItem(url);

                        if (ci.isCached()) {
                            // Saved entries lose their flag when external storage is not readable
                            // or the cached file is missing.
                            boolean remove = !readable || !Radio116817.isCached(this.radio, url);
                            if (remove) {
                                this.radio.audioCacheService.setItemFlag(url, false);
                                updated = true;
                            }
                        }

                        final CacheState state = ci.getState();
                        // Queued entries start downloading only on writable storage, and only for
                        // downloadable items that are not live streams.
                        if (writable && (state == CacheState.QUEUED)) {
                            if (item.isDownloadable()) {
                                if (!item.getType().isLiveStream()) {
                                    // Starting a download does not set updated, so on its own it
                                    // does not refresh the list.
                                    this.radio.audioCacheService.download(item.getUri(), false, false);
                                }
                            }
                        } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !currentUrl)) {
                            this.radio.audioCacheService.setItemState(url, CacheState.STOPPED);
                            updated = true;
                        }
                    }

                    // This runs even when the cache service has no entry for the URL.
                    if (samePlaylist && currentUrl) {
                        boolean modified = true;
                        if (service.isPlaying()) {
                            if (service.isStreaming()) {
                                this.radio.audioCacheService.setItemState(url, CacheState.STREAMING);
                            } else {
                                this.radio.audioCacheService.setItemState(url, CacheState.PLAYING);
                            }
                        } else if (service.isPaused()) {
                            this.radio.audioCacheService.setItemState(url, CacheState.PAUSED);
                        } else {
                            // A current item that is neither playing nor paused gets no state
                            // change and leaves updated as it was.
                            modified = false;
                        }
                        updated = updated || modified;
                    }
                }
            } else {
                // Without an audio service only the cached-flag check runs: no states change and
                // no downloads start.
                final int count = this.radio.playlist.size();
                for (int x = 0; x < count; x++) {
                    if (this.isCancelled()) {
                        break;
                    }

                    final AudioItem item = this.radio.playlist.getItem(x);
                    if (item == null) {
                        continue;
                    }

                    final String url = item.getUri();
                    if (this.radio.audioCacheService.containsItem(url)) {
                        final CacheItem ci = this.radio.audioCacheService.getItem(url);

                        if (ci.isCached()) {
                            boolean remove = !readable || !Radio116817.isCached(this.radio, url);
                            if (remove) {
                                this.radio.audioCacheService.setItemFlag(url, false);
                                updated = true;
                            }
                        }
                    }
                }
            }
        }
        return updated;
    }

    @Override
    protected final void onCancelled() {
        // Do nothing
    }

    @Override
    protected final void onPostExecute(Boolean updated) {
        // doInBackground always returns a non-null Boolean, so unboxing it here cannot throw.
        if (!this.isCancelled() && updated) {
            BaseAdapter adapter = (BaseAdapter) (this.radio.getListAdapter());
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Outer instance.
     */
    Radio116817 radio;
}
