/*
 * Runs in the background to bring the activity's cache service records in line with external
 * storage and current playback, then refreshes the list on the UI thread. doInBackground walks
 * mPlaylist item by item and returns whether any cache flag or state was written. onPostExecute
 * uses that result to notify the list adapter. With an audio service bound, it resets stale play
 * states, queues downloads and marks the current item's state. Without one, it only clears cache
 * flags.
 */
package com.brivitro.classic;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Radio116836CacheSyncTask extends AsyncTask
{

    @Override
    protected final Object doInBackground(Object params[])
    {
        // This is set whenever a flag or state is written. Queuing a download at the download call
        // does not set it, so a download alone does not refresh the list.
        boolean changed = false;
        if(activity.mPlaylist != null && activity.mCacheService != null)
        {
            // Storage is checked once before the loop, so every item is judged against the same
            // snapshot.
            boolean storageAvailable = FileUtils.isExternalStorageAvailable();
            boolean storageWritable = FileUtils.isExternalStorageWritable();
            if(activity.mAudioService != null)
            {
                // When the service holds another list, isCurrent is only used together with
                // samePlaylist, so every item of this list is treated as not current.
                boolean samePlaylist = activity.mPlaylist.matches(activity.mAudioService.getPlaylist());
                AudioItem currentItem;
                int count;
                int index;
                if(samePlaylist)
                    currentItem = activity.mAudioService.getCurrentItem();
                else
                    currentItem = AudioItem.empty();
                count = activity.mPlaylist.size();
                index = 0;
                do
                {
                    // Cancellation is checked before each item, so a cancel takes effect at the
                    // next item. An empty playlist (count 0) breaks at once and returns false.
                    boolean cancelled = isCancelled();
                    if(index >= count || cancelled)
                        break;
                    AudioItem item = activity.mPlaylist.getItem(index);
                    if(item != null)
                    {
                        String id = item.getUri();
                        boolean isCurrent = item.isSameAs(currentItem);
                        if(activity.mCacheService.containsItem(id))
                        {
                            CacheItem cacheItem = activity.mCacheService.getItem(id);
                            // A flag is dropped when external storage is unavailable or the id
                            // has no cached file.
                            if(cacheItem.isCached() && (!storageAvailable || !Radio116836.isCached(activity, id)))
                            {
                                activity.mCacheService.setItemFlag(id, false);
                                changed = true;
                            }
                            CacheState cacheState = cacheItem.getState();
                            // A QUEUED item on writable storage takes the download branch.
                            // Otherwise only PLAYING or STREAMING items that are not current are
                            // stopped. For example, a QUEUED item on read-only storage falls into
                            // this branch and is left unchanged.
                            if(!storageWritable || cacheState != CacheState.QUEUED)
                            {
                                if((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!samePlaylist || !isCurrent))
                                {
                                    activity.mCacheService.setItemState(id, CacheState.STOPPED);
                                    changed = true;
                                }
                            } else
                            if(item.isDownloadable() && !item.getType().isLiveStream())
                            {
                                activity.mCacheService.download(item.getUri(), false, false);
                            }
                        }
                        // This sits outside the containsItem check, so the current item's state is
                        // written even when the cache service holds no record for its id. If the
                        // service is neither playing nor paused, the state is left as it was.
                        if(samePlaylist && isCurrent)
                            if(activity.mAudioService.isPlaying())
                            {
                                if(activity.mAudioService.isStreaming())
                                {
                                    changed = true;
                                    activity.mCacheService.setItemState(id, CacheState.STREAMING);
                                } else
                                {
                                    changed = true;
                                    activity.mCacheService.setItemState(id, CacheState.PLAYING);
                                }
                            } else
                            if(activity.mAudioService.isPaused())
                            {
                                changed = true;
                                activity.mCacheService.setItemState(id, CacheState.PAUSED);
                            }
                    }
                    index++;
                } while(true);
            } else
            {
                // With no audio service, play states are left untouched and only cache flags are
                // checked, by the same rule as above.
                int count = activity.mPlaylist.size();
                int index = 0;
                do
                {
                    boolean cancelled = isCancelled();
                    if(index >= count || cancelled)
                        break;
                    AudioItem item = activity.mPlaylist.getItem(index);
                    if(item != null)
                    {
                        String id = item.getUri();
                        if(activity.mCacheService.containsItem(id) && activity.mCacheService.getItem(id).isCached() && (!storageAvailable || !Radio116836.isCached(activity, id)))
                        {
                            activity.mCacheService.setItemFlag(id, false);
                            changed = true;
                        }
                    }
                    index++;
                } while(true);
            }
        }
        // The result is boxed so onPostExecute can read it as a Boolean.
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        Boolean result = (Boolean)obj;
        // The list is redrawn only when the task was not cancelled and at least one record
        // changed.
        if(!isCancelled() && result.booleanValue())
        {
            BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
            if(adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    /**
     * The constructor leaves this unset, so it must be assigned before execute, because
     * doInBackground reads it first.
     */
    Radio116836 activity;

    Radio116836CacheSyncTask()
    {
    }
}
