/*
 * Reconciles the cache service's entries, keyed by item URI, with the radio's playlist and player
 * in the background, and then refreshes the list when any entry changed. doInBackground clears
 * cached flags that no longer hold, starts queued downloads and stops stale playing or streaming
 * marks. It also writes the current item's state from the player, and each of these changes except
 * a download sets the Boolean result. onPostExecute unboxes that result on the UI thread. Every
 * step goes through the radio field, which must be set before the task runs.
 */
package com.brivitro.classic;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTaskAlt extends AsyncTask
{
    @Override
    protected final Object doInBackground(final Object[] parameters)
    {
        // Set by any change the list should show; a started download does not set it.
        boolean found = false;
        
        // Missing playlist or cache service means no work and a false result.
        if ((radio.playlist != null) && (radio.cacheService != null))
        {
            // Both storage checks are made once, so all items in the pass see the same storage
            // state.
            final boolean externalAvailable = FileUtils.isExternalStorageAvailable();
            final boolean externalWritable = FileUtils.isExternalStorageWritable();

            if (radio.audioService != null)
            {
                // matches decides whether the player holds this playlist; when it does not,
                // activeItem is AudioItem.empty() and no item is treated as current.
                final boolean isActivePlaylist = radio.playlist.matches(radio.audioService.getPlaylist());
                final AudioItem activeItem = isActivePlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();

                // A cancel is noticed only between items, so entries already changed in this pass
                // stay changed.
                for (int i = 0, count = radio.playlist.size(); (i < count) && !isCancelled(); i++)
                {
                    final AudioItem audioItem = radio.playlist.getItem(i);

                    if (audioItem != null)
                    {
                        // The URI is the cache key here, and the same value is passed to download.
                        final String audioItemId = audioItem.getUri();
                        final boolean isActiveItem = audioItem.isSameAs(activeItem);

                        // The flag, download and stop checks need an existing entry, but the
                        // current item's state below is written either way.
                        if (radio.cacheService.containsItem(audioItemId))
                        {
                            final CacheItem cacheItem = radio.cacheService.getItem(audioItemId);

                            if (cacheItem.isCached())
                            {
                                // A cached entry keeps its flag only while external storage is
                                // available and the file is there (isCached); otherwise the flag is
                                // cleared.
                                final boolean taxonomyReferenced = externalAvailable && radio.isCached(audioItemId);

                                if (!taxonomyReferenced)
                                {
                                    radio.cacheService.setItemFlag(audioItemId, false);
                                    found = true;
                                }
                            }

                            // The state is read from the CacheItem fetched before the flag may
                            // have been cleared; clearing the flag does not change this branch.
                            final CacheState cacheItemCacheState = cacheItem.getState();

                            // A queued entry starts downloading only when storage is writable and
                            // the item is downloadable and not a live stream; otherwise it stays
                            // queued.
                            if (externalWritable && (cacheItemCacheState == CacheState.QUEUED))
                            {
                                if (audioItem.isDownloadable() && !audioItem.getType().isLiveStream())
                                {
                                    radio.cacheService.download(audioItem.getUri(), false, false);
                                }
                            }
                            else if ((cacheItemCacheState == CacheState.PLAYING) || (cacheItemCacheState == CacheState.STREAMING))
                            {
                                // A playing or streaming mark stays only on the current item of
                                // the active playlist; for example, item 2 still marked STREAMING
                                // after the player moved to item 3 becomes STOPPED.
                                if (!isActivePlaylist || !isActiveItem)
                                {
                                    radio.cacheService.setItemState(audioItemId, CacheState.STOPPED);
                                    found = true;
                                }
                            }
                        }

                        // The current item's state mirrors the player: STREAMING when playing a
                        // stream, PLAYING when playing otherwise, PAUSED when paused, and nothing
                        // for any other player state.
                        if (isActivePlaylist && isActiveItem)
                        {
                            if (radio.audioService.isPlaying())
                            {
                                if (radio.audioService.isStreaming())
                                {
                                    radio.cacheService.setItemState(audioItemId, CacheState.STREAMING);
                                    found = true;
                                }
                                else
                                {
                                    radio.cacheService.setItemState(audioItemId, CacheState.PLAYING);
                                    found = true;
                                }
                            }
                            else if (radio.audioService.isPaused())
                            {
                                radio.cacheService.setItemState(audioItemId, CacheState.PAUSED);
                                found = true;
                            }
                        }
                    }
                }
            }
            else
            {
                // No player bound: only the cached flags are reconciled, and no states or
                // downloads are touched.
                for (int i = 0, count = radio.playlist.size(); (i < count) && !isCancelled(); i++)
                {
                    final AudioItem audioItem = radio.playlist.getItem(i);

                    if (audioItem != null)
                    {
                        final String audioItemId = audioItem.getUri();

                        if (radio.cacheService.containsItem(audioItemId))
                        {
                            final CacheItem cacheItem = radio.cacheService.getItem(audioItemId);

                            if (cacheItem.isCached())
                            {
                                final boolean taxonomyReferenced = externalAvailable && radio.isCached(audioItemId);

                                if (!taxonomyReferenced)
                                {
                                    radio.cacheService.setItemFlag(audioItemId, false);
                                    found = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        
        // Returned boxed for the raw AsyncTask; onPostExecute casts it back to Boolean.
        return Boolean.valueOf(found);
    }
    
    @Override
    protected final void onPostExecute(final Object o)
    {
    	final Boolean result = (Boolean) o;
    	
        // The adapter is notified only after an uncancelled pass that changed at least one entry.
        if (!isCancelled() && result.booleanValue())
        {
        	// notifyDataSetChanged lives on BaseAdapter; a list without an adapter is skipped.
        	final BaseAdapter listAdapter = (BaseAdapter) radio.getListAdapter();

        	if (listAdapter != null)
        	{
        		listAdapter.notifyDataSetChanged();
        	}
        }
    }
    
    /**
     * On cancel nothing is refreshed, and entries already changed in the cache service keep their
     * new values.
     */
    @Override
    protected final void onCancelled()
    {
    }
    
    /**
     * The screen that supplies the playlist, both services and the list adapter; it is not
     * assigned in this class.
     */
    Radio116833 radio;
}
