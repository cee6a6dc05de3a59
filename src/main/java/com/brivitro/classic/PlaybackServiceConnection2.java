/*
 * On connection stores the playback service, refreshes the now-playing display and reconciles the
 * activity's playlist with the service's, pushing the activity's playlist mode.
 */
package com.brivitro.classic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection2
	implements ServiceConnection
{
	final Radio116825 radio;

	PlaybackServiceConnection2(Radio116825 radio)
	{
		this.radio = radio;
	}

	public final void onServiceConnected(ComponentName name, IBinder binder)
	{
		radio.audioService = (AudioService)((WeakBinder)binder).getTarget();
		radio.serviceConnected = true;
		radio.updateNowPlaying();
		// A paused service on this playlist still starts the fade controller.
		if (radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getState() == PlaybackState.Paused)
			radio.fadeController.start();
		if (radio.playlist != null && radio.audioService != null)
		{
			Playlist playlist = radio.audioService.getPlaylist();
			// A non-empty service playlist is adopted only when it matches the activity's; an
			// empty or null one is replaced by the activity's playlist.
			if (playlist != null && playlist.size() != 0)
			{
				if (radio.playlist.matches(playlist))
				{
					radio.playlist = playlist;
					radio.audioService.refresh();
					radio.audioService.setPlaylistMode(radio.getPlaylistMode());
					radio.getPlaylistMode();
					PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
					if (adapter != null)
						adapter.setPlaylist(playlist);
				}
			} else
			{
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.refresh();
				radio.audioService.setPlaylistMode(radio.getPlaylistMode());
			}
			radio.getPlaylistMode();
			// When restoreListPosition is set, the list adapter is rebuilt from the current list
			// view.
			if (radio.restoreListPosition)
			{
				radio.updateAdapter(radio.getListView());
			}
		}
	}

	public final void onServiceDisconnected(ComponentName name)
	{
		radio.serviceConnected = false;
	}
}
