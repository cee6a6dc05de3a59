/*
 * Runs the same cache reconciliation as CacheRefreshTask, but for Radio116814 and its cacheService
 * field, on a background thread. Cached entries that are not protected by external storage and
 * Radio116814.isCached lose their cached flag. Queued downloadable entries are sent to download,
 * and PLAYING or STREAMING states are reset unless the entry is the service's current item, which
 * gets STREAMING, PLAYING or PAUSED. The Boolean result tells onPostExecute whether to notify the
 * list adapter, which it skips once the task is cancelled.
 */
package com.brivitro.classic;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTaskAlt extends AsyncTask
{
	Radio116814 radio;
	
	@Override
	protected final void onCancelled()
	{
	}

	@Override
	protected final Object doInBackground( final Object[] args )
	{
		// Both the playlist and the bound cache service are needed; without either the task
		// reports false.
		if ( ( radio.playlist != null ) && ( radio.cacheService != null ) )
		{
			final boolean hasExternal = FileUtils.isExternalStorageAvailable();
			final boolean writeAllowed = FileUtils.isExternalStorageWritable();

			// remove cache items if not protected, and queue cache entries
			if ( radio.audioService != null )
			{
				final boolean inPlaylist = radio.playlist.matches( radio.audioService.getPlaylist() );
				// Outside the service's playlist the empty item stands in, so no entry matches it
				// and current is false throughout.
				final AudioItem currItem = ( inPlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty() );
				final int count = radio.playlist.size();
				boolean updated = false;
				boolean protect;

				for( int i = 0; i < count; i++ )
				{
					// Polled once per entry so cancel(…) stops the pass midway; the result still
					// reflects changes made so far.
					if ( isCancelled() )
						break;

					final AudioItem item = radio.playlist.getItem( i );
					if ( item == null )
						continue;

					final String name = item.getUri();
					final boolean current = item.isSameAs( currItem );

					if ( radio.cacheService.containsItem( name ) )
					{
						CacheItem cacheItem = radio.cacheService.getItem( name );

						if ( cacheItem.isCached() )
						{
							// Radio116814.isCached takes the activity as its first argument;
							// without external storage protect is false and the flag is cleared.
							protect = ( hasExternal ? Radio116814.isCached( radio, name ) : false );

							if ( protect )
							{
							}
							else
							{
								radio.cacheService.setItemFlag( name, false );
								updated = true;
							}
						}

						final CacheState state = cacheItem.getState();

						// queue items for caching if external storage is writable
						if ( writeAllowed && ( state == CacheState.QUEUED ) )
						{
							// Only downloadable, non-live-stream entries are sent to download;
							// this does not count as an update for the adapter.
							if ( item.isDownloadable() && !item.getType().isLiveStream() )
							{
								radio.cacheService.download( item.getUri(), false, false );
							}
						}
						// otherwise update playing and streaming items
						else if ( ( state == CacheState.PLAYING ) || ( state == CacheState.STREAMING ) )
						{
							// Stale live states are reset to STOPPED for every entry except the
							// service's current one.
							if ( !inPlaylist || !current )
							{
								radio.cacheService.setItemState( name, CacheState.STOPPED );
								updated = true;
							}
						}
					}

					// The current entry's state follows the service: STREAMING or PLAYING while
					// playing, PAUSED while paused, untouched otherwise.
					if ( inPlaylist && current )
					{
						if ( radio.audioService.isPlaying() )
						{
							if ( radio.audioService.isStreaming() )
							{
								radio.cacheService.setItemState( name, CacheState.STREAMING );
								updated = true;
							}
							else
							{
								radio.cacheService.setItemState( name, CacheState.PLAYING );
								updated = true;
							}
						}
						else if ( radio.audioService.isPaused() )
						{
							radio.cacheService.setItemState( name, CacheState.PAUSED );
							updated = true;
						}
					}
				}

				return new Boolean( updated );
			}

			// With no audio service bound, only unprotected cached flags are cleared.
			final int count = radio.playlist.size();
			boolean updated = false;

			for ( int i = 0; i < count; i++ )
			{
				if ( isCancelled() )
					break;

				final AudioItem item = radio.playlist.getItem( i );
				if ( item == null )
					continue;

				final String name = item.getUri();

				if ( radio.cacheService.containsItem( name ) )
				{
					CacheItem cacheItem = radio.cacheService.getItem( name );

					if ( cacheItem.isCached() )
					{
						final boolean protect = ( hasExternal ? Radio116814.isCached( radio, name ) : false );

						if ( protect )
						{
						}
						else
						{
							radio.cacheService.setItemFlag( name, false );
							updated = true;
						}
					}
				}
			}

			return new Boolean( updated );
		}

		return new Boolean( false );
	}

	@Override
	protected final void onPostExecute( final Object result )
	{
		// Unboxes the result of doInBackground for the redraw test.
		Boolean updated = ( Boolean )result;

		// update adapter
		if ( !isCancelled() && updated )
		{
			BaseAdapter adapter = (BaseAdapter)( radio.getListAdapter() );
			if ( adapter != null )
				adapter.notifyDataSetChanged();
		}
	}
}
