/*
 * Walks the activity's playlist on a background thread and brings each item's entry in the audio
 * cache service into line with storage and playback, then refreshes the list adapter on the UI
 * thread if anything was written. The activity field has no constructor and must be assigned
 * before execute, since both doInBackground and onPostExecute read it. With a playback service
 * present, items get their download started or their state set from whether the service is
 * playing, streaming or paused. Without one, only the cached flag is reconciled.
 */
package com.brivitro.classic;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Radio116812CacheSyncTask
        extends AsyncTask<Object, Object, Object>
{
    Radio116812 activity;


    /**
     * Returns a Boolean that is true once any setItemFlag or setItemState call has been made,
     * which onPostExecute uses to decide whether to redraw.
     */
    protected final Object doInBackground( final Object[] params )
    {
        boolean datasetChanged = false;

        // With either reference missing the loop is skipped and the result is false, so no redraw
        // follows.
        if ( activity.playlist == null || activity.audioCacheService == null )
        {
            // Nothing to sync without a playlist and a cache service.
        }
        else
        {
            // Storage status is read once per run, not per item, so a mount change midway through
            // takes effect on the next run.
            final boolean externalStorageAvailable = FileUtils.isExternalStorageAvailable();
            final boolean externalStorageWritable = FileUtils.isExternalStorageWritable();

            if ( activity.audioService != null )
            {
                // When the activity's playlist is not the one the service holds, audioItem is only
                // a placeholder and both later uses of isCurrentItem are joined with
                // isCurrentPlaylist, so no item counts as current.
                final boolean isCurrentPlaylist = activity.playlist.matches( activity.audioService.getPlaylist() );
                final AudioItem audioItem = isCurrentPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();

                // Length is taken once and getItem may yield null, which the null check below
                // skips.
                final int length = activity.playlist.size();

                for ( int index = 0; index < length; ++index )
                {
                    // Exit if the sync task is cancelled.
                    if ( isCancelled() )
                    {
                        // Breaking keeps whatever datasetChanged holds, but onPostExecute also
                        // checks isCancelled, so a partial run never redraws the list.
                        break;
                    }

                    final AudioItem item = activity.playlist.getItem( index );

                    if ( item != null )
                    {
                        final String itemUrl = item.getUri();
                        final boolean isCurrentItem = item.isSameAs( audioItem );

                        if ( activity.audioCacheService.containsItem( itemUrl ) )
                        {
                            final CacheItem cacheItem = activity.audioCacheService.getItem( itemUrl );

                            if ( cacheItem.isCached() )
                            {
                                // Clear the flag unless external storage is available and the item is in use.
                                final boolean skipState = externalStorageAvailable && activity.isCached( itemUrl );

                                if ( !skipState )
                                {
                                    activity.audioCacheService.setItemFlag( itemUrl, false );
                                    datasetChanged = true;
                                }
                            }

                            final CacheState cacheItemState = cacheItem.getState();

                            // A download starts only when storage is writable and the item is
                            // QUEUED, downloadable and not a live stream; starting it does not set
                            // datasetChanged.
                            if ( externalStorageWritable && cacheItemState == CacheState.QUEUED )
                            {
                                // Start queued items that are not downloaded yet.
                                if ( item.isDownloadable() )
                                {
                                    if ( !item.getType().isLiveStream() )
                                    {
                                        activity.audioCacheService.download( item.getUri(), false, false );
                                    }
                                }
                            }
                            else if ( cacheItemState == CacheState.PLAYING || cacheItemState == CacheState.STREAMING )
                            {
                                // Stop items that are no longer the current one.
                                if ( !isCurrentPlaylist || !isCurrentItem )
                                {
                                    activity.audioCacheService.setItemState( itemUrl, CacheState.STOPPED );
                                    datasetChanged = true;
                                }
                            }
                        }

                        // This block runs whether or not the cache held the item, and after the
                        // STOPPED check above, so the current item's state ends up taken from the
                        // service; a service neither playing nor paused leaves the state as it
                        // was.
                        if ( isCurrentPlaylist && isCurrentItem )
                        {
                            if ( activity.audioService.isPlaying() )
                            {
                                // Streaming is tested only inside playing: a playing stream
                                // becomes STREAMING and any other playback becomes PLAYING.
                                if ( activity.audioService.isStreaming() )
                                {
                                    activity.audioCacheService.setItemState( itemUrl, CacheState.STREAMING );
                                    datasetChanged = true;
                                }
                                else
                                {
                                    activity.audioCacheService.setItemState( itemUrl, CacheState.PLAYING );
                                    datasetChanged = true;
                                }
                            }
                            else if ( activity.audioService.isPaused() )
                            {
                                activity.audioCacheService.setItemState( itemUrl, CacheState.PAUSED );
                                datasetChanged = true;
                            }
                        }
                    }
                }
            }
            else // no playlist service
            {
                // Without a playback service no states change and no downloads start; only stale
                // cached flags are cleared.
                final int length = activity.playlist.size();

                for ( int index = 0; index < length; ++index )
                {
                    if ( isCancelled() )
                    {
                        break;
                    }

                    final AudioItem item = activity.playlist.getItem( index );

                    if ( item != null )
                    {
                        final String itemUrl = item.getUri();

                        if ( activity.audioCacheService.containsItem( itemUrl ) )
                        {
                            final CacheItem cacheItem = activity.audioCacheService.getItem( itemUrl );

                            if ( cacheItem.isCached() )
                            {
                                // Clear the flag unless external storage is available and the item is in use.
                                final boolean skipState = externalStorageAvailable && activity.isCached( itemUrl );

                                if ( !skipState )
                                {
                                    activity.audioCacheService.setItemFlag( itemUrl, false );
                                    datasetChanged = true;
                                }
                            }
                        }
                    }
                }
            }
        }

        // Boxed so the Object result can be cast back to Boolean in onPostExecute.
        return new Boolean( datasetChanged );
    }


    /**
     * A cancelled task does nothing further and leaves the adapter untouched.
     */
    protected final void onCancelled()
    {
    }


    protected final void onPostExecute( final Object result )
    {
        boolean datasetChanged = (Boolean) result;

        // Redraws only for a finished, uncancelled run that wrote something; getListAdapter
        // returns null while no adapter is set, hence the check.
        if ( !isCancelled() && datasetChanged )
        {
            final BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();

            if ( adapter != null )
            {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
