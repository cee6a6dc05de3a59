package com.brivitro.classic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Stores the bound playback service and reconciles its playlist with the activity's playlist.
 */
final class PlaybackServiceConnectionAlt implements ServiceConnection
{
	final Radio116815 radio;
	
	PlaybackServiceConnectionAlt( Radio116815 radio )
	{
		this.radio = radio;
	}
	
	@Override
	public final void onServiceConnected( ComponentName className, IBinder service )
	{
		radio.audioService = (AudioService)( (WeakBinder)service ).getTarget();
		radio.serviceBound = true;

		radio.updateNowPlaying();

		if ( radio.audioService != null )
		{
			// A service that is paused on this same playlist blinks the time when it reconnects.
			if ( radio.isPlayingPlaylist() )
			{
				if ( radio.audioService.getState() == PlaybackState.Paused )
					radio.startTimeBlink();
			}

			if ( radio.playlist != null && radio.audioService != null )
			{
				final Playlist playlist = radio.audioService.getPlaylist();
				final PlaylistAdapter adapter;

				// If the service has a non-empty playlist, it is adopted only when it is another
				// copy of this station's list (another station's list is left alone), then
				// replayed at the current index and set on the adapter.
				if ( playlist != null && playlist.size() != 0 )
				{
					if ( !radio.playlist.isIdentical( playlist ) && radio.playlist.matches( playlist ) )
					{
						radio.playlist = playlist;

						radio.audioService.refresh();
						radio.audioService.setRepeatMode( Radio116815.getRepeatMode() );
						Radio116815.getRepeatMode();

						adapter = (PlaylistAdapter)radio.getListAdapter();

						if ( adapter != null )
							adapter.setPlaylist( playlist );
					}
				}
				else
				{
					// If the service playlist is null or empty, it is given ours and starts at the
					// current index.
					radio.audioService.setPlaylist( radio.playlist );
					radio.audioService.refresh();
					radio.audioService.setRepeatMode( Radio116815.getRepeatMode() );
				}

				Radio116815.getRepeatMode();

				if ( radio.initialLoadPending )
				{
					radio.refreshList( radio.getListView() );
					radio.initialLoadPending = false;
				}
			}
		}
	}
	
	@Override
	public final void onServiceDisconnected( ComponentName className )
	{
		// Only the flag drops; audioService keeps its last reference.
		radio.serviceBound = false;
	}
}
