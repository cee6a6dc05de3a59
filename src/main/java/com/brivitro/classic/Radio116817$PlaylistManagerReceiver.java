/*
 * Reacts to results from the playlist manager service. On a load or an expansion it adopts the
 * playlist the manager holds as current, resets repeat to OFF, keeps the present playlist mode,
 * hands the playlist to the audio service and redraws the list. A missing saved playlist starts an
 * expansion, and a finished or failed expansion hides the refresh progress indicator.
 */
package com.brivitro.classic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116817$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio116817 activity;

	public Radio116817$PlaylistManagerReceiver(Radio116817 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean playlistsMatch = true;
		String action = intent.getAction();
		if("com.brivitro.classic.Radio116817.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before activity.playlist is replaced, so it compares the service with the
			// old playlist; a service without a playlist counts as a match and no service counts
			// as none, which keeps the later service calls off a null reference.
			playlistsMatch = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));
			RepeatMode repeatMode = RepeatMode.OFF;
			// Read while the old playlist is still in place, so the mode carries over from it,
			// then from the service, then from preferences.
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist playlist = Radio116817_PlaylistManager.getCurrentPlaylist();
			if(playlist != null) {
				this.activity.playlist = playlist;
				this.activity.playlist.setRepeatMode(repeatMode);
				this.activity.playlist.setPlaylistMode(playlistMode);
				Radio116817.syncServicePlaylist(this.activity, this.activity.playlist);
				this.activity.updateListAdapter(this.activity.getListView());
				// Only the load path saves here; the expand request already asks the manager to
				// save after expanding.
				this.activity.savePlaylist();
				if(playlistsMatch) {
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.refresh();
				}

				this.activity.refreshPlaybackUi();
				// Restarts the blink timer when the service is paused on this playlist, as a
				// Paused broadcast would.
				if(this.activity.audioService != null && this.activity.isPlaylistActive() && this.activity.audioService.getState() == PlaybackState.Paused) {
					if(this.activity.progressTimer != null) {
						this.activity.progressTimer.start();
					}
				}
			}
		} else if("com.brivitro.classic.Radio116817.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			this.activity.expandPlaylist();
		} else if("com.brivitro.classic.Radio116817.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			playlistsMatch = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist playlist = Radio116817_PlaylistManager.getCurrentPlaylist();
			if(playlist != null) {
				this.activity.playlist = playlist;
				this.activity.playlist.setRepeatMode(repeatMode);
				this.activity.playlist.setPlaylistMode(playlistMode);
				Radio116817.syncServicePlaylist(this.activity, this.activity.playlist);
				this.activity.updateListAdapter(this.activity.getListView());
				if(playlistsMatch) {
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.refresh();
				}
			}

			// Runs even when the manager held no playlist, so the indicator is cleared either way.
			this.activity.hideProgressIndicator();
		} else if("com.brivitro.classic.Radio116817.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			;
		} else if("com.brivitro.classic.Radio116817.PlaylistManager.broadcast.ERROR".equals(action)) {
			String message = intent.getStringExtra("com.brivitro.classic.PlaylistManager.extra.STATUS");
			if(message != null) {
				// valueOf throws for a name outside PlaylistStatus; of the statuses, only
				// ERROR_EXPANDING leads to any change.
				PlaylistStatus status = PlaylistStatus.valueOf(message);
				switch(status) {
				case ERROR_EXPANDING:
					this.activity.hideProgressIndicator();
				}
			}
		}

	}
}
