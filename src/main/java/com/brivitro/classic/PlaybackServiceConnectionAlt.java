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
		radio.audioService = (AudioService)( (ServiceBinder)service ).getTarget();
		radio.serviceBound = true;

		Radio116815.syncPlaybackUi();

		radio.updateNowPlaying();

		if ( radio.audioService != null )
		{
			// A service that is paused on this same playlist resumes playing when it reconnects.
			if ( radio.isPlayingPlaylist() )
			{
				if ( radio.audioService.getState() == PlaybackState.Paused )
					Radio116815.resumePlayback( radio );
			}

			if ( radio.playlist != null && radio.audioService != null )
			{
				final Playlist playlist = radio.audioService.getPlaylist();
				final PlaylistAdapter adapter;

				// If the service has a non-empty playlist, it is adopted only when it differs,
				// then replayed at the current index and set on the adapter.
				if ( playlist != null && playlist.size() != 0 )
				{
					if ( radio.playlist.hasChanged( playlist ) )
					{
						radio.playlist = playlist;

						radio.audioService.prepare();
						radio.audioService.playAt( Radio116815.getCurrentIndex() );
						Radio116815.getCurrentIndex();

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
					radio.audioService.prepare();
					radio.audioService.playAt( Radio116815.getCurrentIndex() );
				}

				Radio116815.getCurrentIndex();

				if ( radio.initialLoadPending )
				{
					Radio116815.applyPendingLoad( radio );
					Radio116815.applyPendingInfo( radio );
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
