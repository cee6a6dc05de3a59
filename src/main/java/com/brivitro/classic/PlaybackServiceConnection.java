package com.brivitro.classic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Stores the bound playback service and reconciles its playlist with the activity's playlist.
 */
final class PlaybackServiceConnection implements ServiceConnection
{
	final Radio116814 radio;
	
	PlaybackServiceConnection( Radio116814 radio )
	{
		this.radio = radio;
	}
	
	@Override
	public final void onServiceConnected( ComponentName className, IBinder service )
	{
		radio.audioService = (AudioService)( (WeakBinder)service ).getTarget();
		radio.serviceConnected = true;

		Radio116814.usesSeekBar();

		radio.updateNowPlaying();

		if ( radio.audioService != null )
		{
			// A service that is paused on this same playlist blinks the time when it reconnects.
			if ( radio.isServicePlayingPlaylist() )
			{
				if ( radio.audioService.getState() == PlaybackState.Paused )
					Radio116814.startBlinking( radio );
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
						radio.audioService.setRepeatMode( Radio116814.getRepeatMode() );
						Radio116814.getRepeatMode();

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
					radio.audioService.setRepeatMode( Radio116814.getRepeatMode() );
				}

				Radio116814.getRepeatMode();

				if ( radio.initialLoadPending )
				{
					Radio116814.refreshListOf( radio, radio.getListView() );
					Radio116814.clearInitialLoadPending( radio );
				}
			}
		}
	}
	
	@Override
	public final void onServiceDisconnected( ComponentName className )
	{
		// Only the flag drops; audioService keeps its last reference.
		radio.serviceConnected = false;
	}
}
