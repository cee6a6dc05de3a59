/*
 * Brings the audio cache service's per-item flags and states in line with the playlist and the
 * playback service on a background thread. doInBackground walks the activity's playlist and clears
 * cached flags whose files can no longer be reached. It asks for downloads of queued items, stops
 * stale PLAYING or STREAMING states and marks the service's current item as STREAMING, PLAYING or
 * PAUSED. It returns whether any item changed, and onPostExecute turns a true result into
 * notifyDataSetChanged on the list adapter, on the UI thread.
 */
package com.brivitro.classic;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask4 extends AsyncTask<Object, Object, Object> {
    /**
     * There is no constructor, so the caller must assign this before execute; doInBackground
     * dereferences it without a check.
     */
    Radio116830 activity;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean updatePlaylist = false;
        boolean useCurrentItem;
        int index;
        // Without a playlist or a cache service there is nothing to reconcile, and the result is
        // false.
        if (activity.playlist != null && activity.audioCacheService != null) {
            boolean extStorageAvailable = FileUtils.isExternalStorageAvailable();
            boolean extStorageWritable = FileUtils.isExternalStorageWritable();
            AudioItem currentItem;
            if (activity.audioService != null) {
                // The service's current item only counts when the activity's playlist matches the
                // service's; otherwise AudioItem.empty() is used, so isSameAs below still has an
                // argument.
                useCurrentItem = activity.playlist.matches(activity.audioService.getPlaylist());
                if (useCurrentItem) {
                    currentItem = activity.audioService.getCurrentItem();
                } else {
                    currentItem = AudioItem.empty();
                }
                int itemCount = activity.playlist.size();
                // isCancelled is checked before every item, so a cancel stops the walk between
                // items and keeps the updates already made.
                for (index = 0; index < itemCount && !isCancelled(); index++) {
                    AudioItem item = activity.playlist.getItem(index);
                    if (item != null) {
                        String uri = item.getUri();
                        boolean matchingCurrent = item.isSameAs(currentItem);
                        if (activity.audioCacheService.containsItem(uri)) {
                            CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                            // drop the cached flag when the cached file can no longer be reached
                            if (cacheItem.isCached() && !(extStorageAvailable && activity.isCached(uri))) {
                                activity.audioCacheService.setItemFlag(uri, false);
                                updatePlaylist = true;
                            }
                            CacheState cacheState = cacheItem.getState();
                            // Downloads are requested only with writable storage, and only for
                            // items that are downloadable and not live streams; a QUEUED item on
                            // read-only storage stays queued.
                            if (extStorageWritable && cacheState == CacheState.QUEUED) {
                                if (item.isDownloadable() && !item.getType().isLiveStream()) {
                                    activity.audioCacheService.download(item.getUri(), false, false);
                                }
                            } else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!useCurrentItem || !matchingCurrent)) {
                                activity.audioCacheService.setItemState(uri, CacheState.STOPPED);
                                updatePlaylist = true;
                            }
                        }
                        // This runs whether or not the cache service already held the uri; when
                        // the service is neither playing nor paused, the item's state is left as
                        // it was.
                        if (useCurrentItem && matchingCurrent) {
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.audioCacheService.setItemState(uri, CacheState.STREAMING);
                                } else {
                                    activity.audioCacheService.setItemState(uri, CacheState.PLAYING);
                                }
                                updatePlaylist = true;
                            } else if (activity.audioService.isPaused()) {
                                activity.audioCacheService.setItemState(uri, CacheState.PAUSED);
                                updatePlaylist = true;
                            }
                        }
                    }
                }
            } else {
                // Without a playback service, only stale cached flags are cleared and no states
                // are touched.
                int itemCount = activity.playlist.size();
                for (index = 0; index < itemCount && !isCancelled(); index++) {
                    AudioItem item = activity.playlist.getItem(index);
                    if (item != null) {
                        String uri = item.getUri();
                        if ((activity.audioCacheService.containsItem(uri) && activity.audioCacheService.getItem(uri).isCached()) && !(extStorageAvailable && activity.isCached(uri))) {
                            updatePlaylist = true;
                            activity.audioCacheService.setItemFlag(uri, false);
                        }
                    }
                }
            }
        } else {
            updatePlaylist = false;
        }
        return new Boolean(updatePlaylist);
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean shouldUpdate = (Boolean) result;
        // A cancelled task refreshes nothing, and onCancelled below is empty, so the list keeps
        // its old rows.
        if (!isCancelled() && shouldUpdate) {
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected final void onCancelled() {
    }
}
