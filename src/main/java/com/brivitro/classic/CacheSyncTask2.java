/*
 * Walks the activity's playlist in the background, clearing cached flags whose files are gone and
 * aligning each cache entry's state with the playback service, then refreshes the list on the main
 * thread if anything changed.
 */
package com.brivitro.classic;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache entries of the playlist in line with the files on storage and the playback state.
final class CacheSyncTask2 extends AsyncTask
{

	/**
	 * Must be set before execute; the constructor leaves it null and doInBackground reads it at
	 * once.
	 */
	Radio116825 radio;

	CacheSyncTask2()
	{
	}

	protected final Object doInBackground(Object params[])
	{
		boolean changed;
		// Without a playlist or a cache service there is nothing to sync, and false is returned.
		if (radio.playlist == null || radio.audioCacheService == null)
		{
			changed = false;
		} else
		{
			boolean storageAvailable = FileUtils.isExternalStorageAvailable();
			boolean storageWritable = FileUtils.isExternalStorageWritable();
			if (radio.audioService != null)
			{
				boolean samePlaylist;
				AudioItem currentItem;
				// When the service holds another playlist, samePlaylist is false, so the
				// live-state step below is skipped for every item.
				if (radio.playlist.matches(radio.audioService.getPlaylist()))
				{
					currentItem = radio.audioService.getCurrentItem();
					samePlaylist = true;
				} else
				{
					currentItem = AudioItem.empty();
					samePlaylist = false;
				}
				int count = radio.playlist.size();
				changed = false;
				// Checking isCancelled on each pass stops the loop early after a cancel.
				for (int i = 0; i < count && !isCancelled(); i++)
				{
					AudioItem item = radio.playlist.getItem(i);
					if (item != null)
					{
						String s = item.getUri();
						boolean isCurrent = item.isSameAs(currentItem);
						if (radio.audioCacheService.containsItem(s))
						{
							CacheItem cacheItem = radio.audioCacheService.getItem(s);
							// The cached flag is dropped when storage is unavailable or
							// the cached file for the key is missing.
							if (cacheItem.isCached() && (!storageAvailable || !radio.isCachedFile(s)))
							{
								radio.audioCacheService.setItemFlag(s, false);
								changed = true;
							}
							CacheState state = cacheItem.getState();
							// A queued entry is re-downloaded only when storage is writable and
							// the item is downloadable and not a live stream.
							if (storageWritable && state == CacheState.QUEUED)
							{
								if (item.isDownloadable() && !item.getType().isLiveStream())
									radio.audioCacheService.download(item.getUri(), false, false);
							} else
							if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !isCurrent))
							{
								// An entry left playing or streaming that is not the service's
								// current item is reset to STOPPED.
								radio.audioCacheService.setItemState(s, CacheState.STOPPED);
								changed = true;
							}
						}
						// For example, the current item becomes STREAMING while a stream plays,
						// PLAYING while a file plays and PAUSED while paused.
						if (samePlaylist && isCurrent)
						{
							if (radio.audioService.isPlaying())
							{
								if (radio.audioService.isStreaming())
								{
									radio.audioCacheService.setItemState(s, CacheState.STREAMING);
									changed = true;
								} else
								{
									radio.audioCacheService.setItemState(s, CacheState.PLAYING);
									changed = true;
								}
							} else
							if (radio.audioService.isPaused())
							{
								radio.audioCacheService.setItemState(s, CacheState.PAUSED);
								changed = true;
							}
						}
					}
				}
			} else
			{
				// With no playback service only the cached-flag check runs; entry states are left
				// as they are.
				int count = radio.playlist.size();
				changed = false;
				for (int i = 0; i < count && !isCancelled(); i++)
				{
					AudioItem item = radio.playlist.getItem(i);
					if (item != null)
					{
						String s = item.getUri();
						if (radio.audioCacheService.containsItem(s) && radio.audioCacheService.getItem(s).isCached() && (!storageAvailable || !radio.isCachedFile(s)))
						{
							radio.audioCacheService.setItemFlag(s, false);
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
		// A cancelled or unchanged run leaves the adapter alone.
		if (!isCancelled() && changed)
		{
			BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
	}
}
