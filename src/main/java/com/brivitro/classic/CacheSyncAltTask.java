/*
 * Reconciles each playlist item's entry in Radio116838's cache service with storage and playback,
 * returning whether any entry changed. With an audio service present it also starts queued
 * downloads, stops stale playing entries and copies the service's state onto its current item;
 * otherwise it only checks cache flags. onPostExecute refreshes the list adapter on a true result.
 * A null playlist or cache service gives false with nothing touched.
 */
package com.brivitro.classic;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Same reconciliation as the other cache sync task, using isCached. radio must be set before the
 * task runs.
 */
final class CacheSyncAltTask extends AsyncTask {
    Radio116838 radio;

    @Override
    protected final Object doInBackground(Object[] objArr) {
        // Set by every flag clear or state write; starting a download alone leaves it false.
        boolean dataChanged = false;
        if (this.radio.playlist != null && this.radio.cacheService != null) {
            // Storage state is read once per run, not once per item.
            boolean extAvailable = FileUtils.isExternalStorageAvailable();
            boolean extWritable = FileUtils.isExternalStorageWritable();

            if (this.radio.audioService != null) {
                Playlist svcPlaylist = this.radio.audioService.getPlaylist();
                boolean matchesCurrent = this.radio.playlist.matches(svcPlaylist);
                // When the lists do not match, svcItem is AudioItem.empty(); every later use of
                // isCurrent also requires matchesCurrent, so no row is treated as current then.
                AudioItem svcItem = matchesCurrent ? this.radio.audioService.getCurrentItem()
                                                   : AudioItem.empty();

                int count = this.radio.playlist.size();
                // isCancelled is checked before each item, so a cancelled run stops early and
                // returns whatever it changed so far.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = this.radio.playlist.getItem(i);
                    if (item == null) continue;
                    String path = item.getUri();
                    boolean isCurrent = item.isSameAs(svcItem);

                    if (this.radio.cacheService.containsItem(path)) {
                        CacheItem cacheInfo = this.radio.cacheService.getItem(path);

                        // A cached entry keeps its flag only when external storage is available
                        // and its cached file exists. Otherwise the flag is cleared.
                        boolean hasCache = cacheInfo.isCached();
                        // Example: a flagged entry with storage available and isCached true keeps
                        // its flag; the same entry with storage unavailable is cleared and sets
                        // dataChanged.
                        if (hasCache && extAvailable && this.radio.isCached(path)) {
                            hasCache = false;
                        }
                        if (hasCache) {
                            this.radio.cacheService.setItemFlag(path, false);
                            dataChanged = true;
                        }

                        CacheState state = cacheInfo.getState();
                        // A QUEUED entry starts a download only with writable storage, a
                        // downloadable item and a type that is not a live stream.
                        if (extWritable && state == CacheState.QUEUED) {
                            if (item.isDownloadable()) {
                                if (!item.getType().isLiveStream()) {
                                    this.radio.cacheService.download(item.getUri(), false, false);
                                }
                            }
                        } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                            // A PLAYING or STREAMING entry goes to STOPPED unless it is the
                            // service's current item in the matching list.
                            if (!matchesCurrent || !isCurrent) {
                                this.radio.cacheService.setItemState(path, CacheState.STOPPED);
                                dataChanged = true;
                            }
                        }
                    }

                    // The item being handled by the audio service mirrors its playback state
                    if (matchesCurrent && isCurrent) {
                        // Streaming wins over playing; a service that is neither playing nor
                        // paused leaves the earlier state.
                        if (this.radio.audioService.isPlaying()) {
                            if (this.radio.audioService.isStreaming()) {
                                this.radio.cacheService.setItemState(path, CacheState.STREAMING);
                                dataChanged = true;
                            } else {
                                this.radio.cacheService.setItemState(path, CacheState.PLAYING);
                                dataChanged = true;
                            }
                        } else if (this.radio.audioService.isPaused()) {
                            this.radio.cacheService.setItemState(path, CacheState.PAUSED);
                            dataChanged = true;
                        }
                    }
                }
            } else {
                // With no audio service only the flag check runs; states and downloads are left as
                // they are.
                int count = this.radio.playlist.size();
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = this.radio.playlist.getItem(i);
                    if (item == null) continue;
                    String path = item.getUri();

                    if (this.radio.cacheService.containsItem(path)) {
                        CacheItem cacheInfo = this.radio.cacheService.getItem(path);
                        boolean hasCache = cacheInfo.isCached();
                        if (hasCache && extAvailable && this.radio.isCached(path)) {
                            hasCache = false;
                        }
                        if (hasCache) {
                            this.radio.cacheService.setItemFlag(path, false);
                            dataChanged = true;
                        }
                    }
                }
            }
        }

        return new Boolean(dataChanged);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // Unboxes the result. The adapter is notified only for an uncancelled run that changed
        // something, and a null adapter is skipped.
        if (!this.isCancelled() && changed) {
            BaseAdapter playlistAdapter = (BaseAdapter) this.radio.getListAdapter();
            if (playlistAdapter != null) {
                playlistAdapter.notifyDataSetChanged();
            }
        }
    }
}
