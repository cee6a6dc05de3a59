/*
 * Runs on a background thread to bring the audio cache service's records in line with the playlist
 * held by radio. For each playlist item with a cache entry, it clears the cached flag when the
 * file is gone or storage is unavailable. When the playback service is bound, it also starts
 * downloads for queued items, stops items that are no longer current, and marks the current item
 * streaming, playing or paused. The Boolean result reaches onPostExecute, which refreshes the list
 * adapter only when the result is true and the task was not cancelled.
 */
package com.brivitro.classic;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask extends AsyncTask
{

    // Brings the cache entries of the playlist in line with the playback service; true if any changed.
    @Override
    protected final Object doInBackground(Object params[])
    {
        boolean changed = false;
        // Without a playlist or a cache service, both loops are skipped and false is returned.
        if (radio.playlist != null && radio.audioCacheService != null)
        {
            boolean storageAvailable;
            boolean storageWritable;
            // storageAvailable records whether external storage is available and storageWritable
            // whether it is writable; both are read once, before the loop.
            if (FileUtils.isExternalStorageAvailable())
            {
                storageAvailable = true;
            } else
            {
                storageAvailable = false;
            }
            if (FileUtils.isExternalStorageWritable())
            {
                storageWritable = true;
            } else
            {
                storageWritable = false;
            }
            // With a bound playback service the full sync runs; without one, the else branch
            // checks only the cached flags.
            if (radio.audioService != null)
            {
                // playingThisList is true only when the service holds this same playlist; otherwise
                // items are compared against AudioItem.empty().
                boolean playingThisList = radio.playlist.matches(radio.audioService.getPlaylist());
                AudioItem currentItem;
                int size;
                AudioItem item;
                boolean isCurrent;
                int index;
                CacheItem cacheItem;
                boolean changedSoFar;
                CacheState state;
                if (playingThisList)
                {
                    currentItem = radio.audioService.getCurrentItem();
                } else
                {
                    currentItem = AudioItem.empty();
                }
                size = radio.playlist.size();
                index = 0;
                // isCancelled is checked before each item, so cancelling stops the walk between
                // items and returns whatever has changed so far.
                while (index < size && !isCancelled()) 
                {
                    item = radio.playlist.getItem(index);
                    // Null items are skipped and leave changed as it was.
                    if (item != null)
                    {
                        String uri = item.getUri();
                        if (item.isSameAs(currentItem))
                        {
                            isCurrent = true;
                        } else
                        {
                            isCurrent = false;
                        }
                        if (radio.audioCacheService.containsItem(uri))
                        {
                            cacheItem = radio.audioCacheService.getItem(uri);
                            // The item flag stays only while storage is available and isFileCached
                            // holds for the id; isFileCached is not called when storage is
                            // unavailable.
                            if (cacheItem.isCached() && (!storageAvailable || !radio.isFileCached(uri)))
                            {
                                radio.audioCacheService.setItemFlag(uri, false);
                                changed = true;
                            }
                            state = cacheItem.getState();
                            // A queued item is downloaded only while storage is writable, and
                            // never when it is not downloadable or is a live stream; starting a
                            // download does not set changed.
                            if (storageWritable && state == CacheState.QUEUED)
                            {
                                if (item.isDownloadable() && !item.getType().isLiveStream())
                                {
                                    radio.audioCacheService.download(item.getUri(), false, false);
                                }
                            } else
                            if (state == CacheState.PLAYING || state == CacheState.STREAMING)
                            {
                                // Example: an entry left as PLAYING from another playlist, or from
                                // a different item of this one, is reset to STOPPED.
                                if (!playingThisList || !isCurrent)
                                {
                                    radio.audioCacheService.setItemState(uri, CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }
                        // changedSoFar starts from changed and becomes true only when a flag or
                        // state is written, and it is copied back at the end of each pass, so
                        // changed never goes from true back to false.
                        if (playingThisList && isCurrent)
                        {
                            changedSoFar = changed;
                            // isPlaying with isStreaming gives STREAMING, isPlaying alone gives
                            // PLAYING, and isPaused gives PAUSED, while a stopped service leaves
                            // the entry alone. Because the state is written on every run, a
                            // playing or paused current item always makes the result true.
                            if (radio.audioService.isPlaying())
                            {
                                if (radio.audioService.isStreaming())
                                {
                                    radio.audioCacheService.setItemState(uri, CacheState.STREAMING);
                                    changedSoFar = true;
                                } else
                                {
                                    radio.audioCacheService.setItemState(uri, CacheState.PLAYING);
                                    changedSoFar = true;
                                }
                            } else
                            {
                                changedSoFar = changed;
                                if (radio.audioService.isPaused())
                                {
                                    radio.audioCacheService.setItemState(uri, CacheState.PAUSED);
                                    changedSoFar = true;
                                }
                            }
                        } else
                        {
                            changedSoFar = changed;
                        }
                    } else
                    {
                        changedSoFar = changed;
                    }
                    index++;
                    changed = changedSoFar;
                } 
            } else
            {
                // Without a playback service, only stale cached flags are cleared; states and
                // downloads are left untouched.
                boolean changedSoFar = false;
                int size = radio.playlist.size();
                int index = 0;
                while (index < size && !isCancelled()) 
                {
                    AudioItem item = radio.playlist.getItem(index);
                    if (item != null)
                    {
                        String uri = item.getUri();
                        changedSoFar = changed;
                        if (radio.audioCacheService.containsItem(uri))
                        {
                            CacheItem cacheItem = radio.audioCacheService.getItem(uri);
                            changedSoFar = changed;
                            if (cacheItem.isCached())
                            {
                                changedSoFar = changed;
                                if (!storageAvailable || !radio.isFileCached(uri))
                                {
                                    radio.audioCacheService.setItemFlag(uri, false);
                                    changedSoFar = true;
                                }
                            }
                        }
                    } else
                    {
                        changedSoFar = changed;
                    }
                    index++;
                    changed = changedSoFar;
                }
            }
        }
        // The flag is boxed so onPostExecute can read it back from its Object parameter.
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        Boolean result;
        // After cancellation, or when no entry changed, the adapter is not notified.
        if (!isCancelled())
        {
            if ((result = (Boolean)obj).booleanValue())
            {
                BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    CacheSyncTask()
    {
    }

    /**
     * The constructor does not set this field, so the caller must assign it before execute;
     * otherwise doInBackground throws on the first field access.
     */
    Radio116820 radio;
}
