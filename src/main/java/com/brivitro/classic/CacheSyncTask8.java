package com.brivitro.classic;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Task for syncing the cache states of the playlist items
 */
final class CacheSyncTask8 extends AsyncTask {

    /**
     * No constructor sets this; it must be assigned before execute, because doInBackground reads
     * it at once.
     */
    Radio116839 radio;

    @Override
    protected Object doInBackground(Object[] o) {
        boolean update = false;

        // With no playlist or no cache service the task changes nothing and reports no update.
        if ((radio.playlist != null) && (radio.audioCacheService != null)) {
            //Storage state
            boolean hasInternal = FileUtils.isExternalStorageAvailable();
            boolean hasExternal = FileUtils.isExternalStorageWritable();

            // With an audio service, play states are synced too; without one, only cached flags
            // are corrected.
            if (radio.audioService != null) {
                //Is the service using this playlist?
                final boolean isCurrentPlaylist = radio.playlist.matches(radio.audioService.getPlaylist());

                //Get current item
                final AudioItem playingItem = (isCurrentPlaylist) ? radio.audioService.getCurrentItem() : AudioItem.empty();

                // If the service holds another playlist, playingItem is AudioItem.empty() and
                // isCurrentPlaylist is false, so the current-item block never runs.
                int len = radio.playlist.size();

                // Cancellation is checked once per item; a cancelled run returns whatever update
                // flag it gathered so far.
                for (int i = 0; i < len; i++) {
                    //Stop task here if cancelled
                    if (isCancelled()) {
                        break;
                    }

                    //Get item
                    final AudioItem listItem = radio.playlist.getItem(i);

                    if (listItem != null) {
                        final String playlistItemID = listItem.getUri();

                        //Is item the now playing item?
                        final boolean isCurrentItem = listItem.isSameAs(playingItem);

                        //Get cached item
                        if (radio.audioCacheService.containsItem(playlistItemID)) {
                            // The cached flag is cleared when storage is missing or the cached
                            // file is gone for this id; with no storage, isCached is never called.
                            CacheItem cachedItem = radio.audioCacheService.getItem(playlistItemID);

                            //Correct cached flag
                            if ((cachedItem.isCached()) && (!(hasInternal && Radio116839.isCached(radio, playlistItemID)))) {
                                radio.audioCacheService.setItemFlag(playlistItemID, false);

                                //Indicate playlist update
                                update = true;
                            }

                            //Get cache state for item
                            final CacheState cachedItemState = cachedItem.getState();

                            //Queued items are handled only while external storage is writable
                            if ((!hasExternal) || (cachedItemState != CacheState.QUEUED)) {
                                // Reached unless the item is QUEUED while external storage is
                                // writable. A PLAYING or STREAMING item that is not the service's
                                // current one becomes STOPPED.
                                if ((cachedItemState == CacheState.PLAYING) || (cachedItemState == CacheState.STREAMING)) {
                                    //Stop items that are not the current one
                                    if (!(isCurrentPlaylist && isCurrentItem)) {
                                        radio.audioCacheService.setItemState(playlistItemID, CacheState.STOPPED);

                                        //Indicate playlist update
                                        update = true;
                                    }
                                }
                            } else {
                                // A QUEUED item is passed to download again only if it is
                                // downloadable and not a live stream.
                                if (listItem.isDownloadable()) {
                                    if (!listItem.getType().isLiveStream()) {
                                        radio.audioCacheService.download(listItem.getUri(), false, false);
                                    }
                                }
                            }
                        }

                        //Update state for the current item
                        if (isCurrentPlaylist && isCurrentItem) {
                            // Runs even for items the cache service does not contain. Playing
                            // becomes STREAMING or PLAYING by isStreaming, paused becomes PAUSED,
                            // any other state is left as stored.
                            if (radio.audioService.isPlaying()) {
                                if (radio.audioService.isStreaming()) {
                                    //Streaming item
                                    radio.audioCacheService.setItemState(playlistItemID, CacheState.STREAMING);

                                    //Indicate playlist update
                                    update = true;
                                } else {
                                    //Playing item
                                    radio.audioCacheService.setItemState(playlistItemID, CacheState.PLAYING);

                                    //Indicate playlist update
                                    update = true;
                                }
                            } else if (radio.audioService.isPaused()) {
                                //Paused item
                                radio.audioCacheService.setItemState(playlistItemID, CacheState.PAUSED);

                                //Indicate playlist update
                                update = true;
                            }
                        }
                    }
                }
            } else {
                AudioItem listItem;
                String listItemID;
                CacheItem cachedItem;

                int len = radio.playlist.size();

                for (int i = 0; i < len; i++) {
                    //Stop task here if cancelled
                    if (isCancelled()) {
                        break;
                    }

                    //Get item
                    listItem = radio.playlist.getItem(i);

                    if (listItem != null) {
                        listItemID = listItem.getUri();

                        //Get cached item
                        if (radio.audioCacheService.containsItem(listItemID)) {
                            cachedItem = radio.audioCacheService.getItem(listItemID);

                            //Correct cached flag
                            if ((cachedItem.isCached()) && (!(hasInternal && Radio116839.isCached(radio, listItemID)))) {
                                radio.audioCacheService.setItemFlag(listItemID, false);

                                //Indicate playlist update
                                update = true;
                            }
                        }
                    }
                }
            }
        }

        return update;
    }

    @Override
    protected void onPostExecute(Object o) {
        // doInBackground always returns a Boolean, so this cast cannot fail.
        boolean update = (Boolean) o;

        // A cancelled task never refreshes the adapter; otherwise the list is redrawn only when
        // something changed.
        if (!isCancelled()) {
            if (update) {
                BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }


    @Override
    protected void onCancelled() {
    }
}
