package com.brivitro.classic;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache entries of the playlist in line with the files on storage and the playback state.
final class CacheSyncTask2 extends AsyncTask
{

	Radio116825 radio;

	CacheSyncTask2()
	{
	}

	/**
	 * Returns true if any cache entry was changed. Both loops stop early once the task is
	 * cancelled.
	 */
	protected final Object doInBackground(Object params[])
	{
		boolean changed;
		// With no playlist or no cache service nothing is touched and false is returned.
		if (radio.playlist == null || radio.cacheService == null)
		{
			if (radio.playlist != null)
			{
				AudioCacheService service = radio.cacheService;
			}
			changed = false;
		} else
		{
			// Storage state is read once, before the loop, and applies to every item.
			boolean storageAvailable = FileUtils.isExternalStorageAvailable();
			boolean storageWritable = FileUtils.isExternalStorageWritable();
			if (radio.audioService != null)
			{
				boolean samePlaylist;
				AudioItem currentItem;
				// The current item counts only when the service plays this same playlist;
				// otherwise a new empty item is compared against.
				if (radio.playlist.isSameAs(radio.audioService.getPlaylist()))
				{
					currentItem = radio.audioService.getCurrentItem();
					samePlaylist = true;
				} else
				{
					currentItem = AudioItem.createEmpty();
					samePlaylist = false;
				}
				int count = radio.playlist.getCount();
				changed = false;
				for (int i = 0; i < count && !isCancelled(); i++)
				{
					AudioItem item = radio.playlist.getItem(i);
					if (item != null)
					{
						String s = item.getKey();
						boolean isCurrent = item.isSameAs(currentItem);
						if (radio.cacheService.hasItem(s))
						{
							CacheItem cacheItem = radio.cacheService.getItem(s);
							// The cached flag is dropped when storage is unavailable or
							// access$3200 fails for the key.
							if (cacheItem.isCached() && (!storageAvailable || !Radio116825.access$3200(radio, s)))
							{
								radio.cacheService.setCached(s, false);
								changed = true;
							}
							CacheState state = cacheItem.getState();
							// Queued items start caching only if storage is writable, the item is
							// cacheable and its stream is not live.
							if (storageWritable && state == CacheState.QUEUED)
							{
								if (item.isCacheable() && !item.getStream().isLive())
									radio.cacheService.startCaching(item.getKey(), false, false);
							} else
							if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !isCurrent))
							{
								radio.cacheService.setItemState(s, CacheState.STOPPED);
								changed = true;
							}
						}
						// The service's current item gets its state from the service. If it is
						// neither playing nor paused, the state is left as it is. Each overwrite
						// counts as a change.
						if (samePlaylist && isCurrent)
						{
							if (radio.audioService.isPlaying())
							{
								if (radio.audioService.isStreaming())
								{
									radio.cacheService.setItemState(s, CacheState.STREAMING);
									changed = true;
								} else
								{
									radio.cacheService.setItemState(s, CacheState.PLAYING);
									changed = true;
								}
							} else
							if (radio.audioService.isPaused())
							{
								radio.cacheService.setItemState(s, CacheState.PAUSED);
								changed = true;
							}
						}
					}
				}
			} else
			{
				// Without an audio service only the cached flags are checked.
				int count = radio.playlist.getCount();
				changed = false;
				for (int i = 0; i < count && !isCancelled(); i++)
				{
					AudioItem item = radio.playlist.getItem(i);
					if (item != null)
					{
						String s = item.getKey();
						if (radio.cacheService.hasItem(s) && radio.cacheService.getItem(s).isCached() && (!storageAvailable || !Radio116825.access$3200(radio, s)))
						{
							radio.cacheService.setCached(s, false);
							changed = true;
						}
					}
				}
			}
		}
		return new Boolean(changed);
	}

	protected final void onCancelled()
	{
	}

	protected final void onPostExecute(Object result)
	{
		boolean changed = ((Boolean)result).booleanValue();
		// The list is refreshed only for a completed run that changed something.
		if (!isCancelled() && changed)
		{
			BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
	}
}
