package com.brivitro.classic;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * radio must be assigned before execute, because the constructor leaves it null and doInBackground
 * reads it without a check.
 */
final class CacheSyncTask extends AsyncTask
{

    // Brings the cache entries of the playlist in line with the playback service; true if any changed.
    @Override
    protected final Object doInBackground(Object aobj[])
    {
        boolean flag = false;
        // With no playlist or no cache service, nothing is touched and the result is false.
        if (radio.playlist != null && radio.audioCacheService != null)
        {
            boolean flag1;
            boolean flag3;
            // flag1 records whether external storage is available and flag3 whether it is
            // writable; both are read once, before the loop.
            if (FileUtils.isExternalStorageAvailable())
            {
                flag1 = true;
            } else
            {
                flag1 = false;
            }
            if (FileUtils.isExternalStorageWritable())
            {
                flag3 = true;
            } else
            {
                flag3 = false;
            }
            if (radio.audioService != null)
            {
                // flag2 is true only when the service holds this same playlist; otherwise items
                // are compared against AudioItem.empty().
                boolean flag2 = radio.playlist.matches(radio.audioService.getPlaylist());
                AudioItem audioitem;
                int i;
                AudioItem audioitem1;
                boolean flag4;
                int j;
                CacheItem cacheitem;
                boolean flag5;
                CacheState cachestate;
                if (flag2)
                {
                    audioitem = radio.audioService.getCurrentItem();
                } else
                {
                    audioitem = AudioItem.empty();
                }
                i = radio.playlist.size();
                j = 0;
                // Cancellation is checked per item, so a cancelled run stops partway and keeps the
                // changes made so far.
                while (j < i && !isCancelled()) 
                {
                    audioitem1 = radio.playlist.getItem(j);
                    // Null entries are skipped and leave the result unchanged.
                    if (audioitem1 != null)
                    {
                        String s4 = audioitem1.getUri();
                        if (audioitem1.isSameAs(audioitem))
                        {
                            flag4 = true;
                        } else
                        {
                            flag4 = false;
                        }
                        if (radio.audioCacheService.containsItem(s4))
                        {
                            cacheitem = radio.audioCacheService.getItem(s4);
                            // The item flag stays only while storage is available and isFileCached
                            // holds for the id; isFileCached is not called when storage is
                            // unavailable.
                            if (cacheitem.isCached() && (!flag1 || !radio.isFileCached(s4)))
                            {
                                radio.audioCacheService.setItemFlag(s4, false);
                                flag = true;
                            }
                            cachestate = cacheitem.getState();
                            // A queued entry is downloaded only on writable storage, for a
                            // cacheable item whose local file is missing; starting a download does
                            // not mark a change.
                            if (flag3 && cachestate == CacheState.QUEUED)
                            {
                                if (audioitem1.isDownloadable() && !audioitem1.getType().isLiveStream())
                                {
                                    radio.audioCacheService.download(audioitem1.getUri(), false, false);
                                }
                            } else
                            if (cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING)
                            {
                                // A PLAYING or STREAMING entry that is not the service's current
                                // item of this playlist is reset to STOPPED.
                                if (!flag2 || !flag4)
                                {
                                    radio.audioCacheService.setItemState(s4, CacheState.STOPPED);
                                    flag = true;
                                }
                            }
                        }
                        // The current item takes its state from the service: STREAMING or PLAYING
                        // while playing, PAUSED when paused. This runs even when the cache has no
                        // entry for the id.
                        if (flag2 && flag4)
                        {
                            flag5 = flag;
                            if (radio.audioService.isPlaying())
                            {
                                if (radio.audioService.isStreaming())
                                {
                                    radio.audioCacheService.setItemState(s4, CacheState.STREAMING);
                                    flag5 = true;
                                } else
                                {
                                    radio.audioCacheService.setItemState(s4, CacheState.PLAYING);
                                    flag5 = true;
                                }
                            } else
                            {
                                flag5 = flag;
                                if (radio.audioService.isPaused())
                                {
                                    radio.audioCacheService.setItemState(s4, CacheState.PAUSED);
                                    flag5 = true;
                                }
                            }
                        } else
                        {
                            flag5 = flag;
                        }
                    } else
                    {
                        flag5 = flag;
                    }
                    j++;
                    flag = flag5;
                } 
            } else
            {
                // Without a playback service, only item flags are cleared; no states change and no
                // downloads start.
                boolean flag6 = false;
                int k = radio.playlist.size();
                int l = 0;
                while (l < k && !isCancelled()) 
                {
                    AudioItem audioitem2 = radio.playlist.getItem(l);
                    if (audioitem2 != null)
                    {
                        String s3 = audioitem2.getUri();
                        flag6 = flag;
                        if (radio.audioCacheService.containsItem(s3))
                        {
                            CacheItem cacheitem1 = radio.audioCacheService.getItem(s3);
                            flag6 = flag;
                            if (cacheitem1.isCached())
                            {
                                flag6 = flag;
                                if (!flag1 || !radio.isFileCached(s3))
                                {
                                    radio.audioCacheService.setItemFlag(s3, false);
                                    flag6 = true;
                                }
                            }
                        }
                    } else
                    {
                        flag6 = flag;
                    }
                    l++;
                    flag = flag6;
                }
            }
        }
        return new Boolean(flag);
    }

    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        Boolean boolean1;
        // The list is refreshed only for a run that was not cancelled, that changed something, and
        // when an adapter exists.
        if (!isCancelled())
        {
            if ((boolean1 = (Boolean)obj).booleanValue())
            {
                BaseAdapter baseadapter = (BaseAdapter)radio.getListAdapter();
                if (baseadapter != null)
                {
                    baseadapter.notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    CacheSyncTask()
    {
    }

    Radio116820 radio;
}
