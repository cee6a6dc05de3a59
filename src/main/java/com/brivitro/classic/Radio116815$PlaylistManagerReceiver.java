/*
 * Reacts to playlist manager broadcasts by installing the manager's current playlist in the
 * activity and, where needed, in the audio service. A load swaps the playlist, reapplies the
 * repeat and playlist modes, refreshes the list, saves it and updates the now-playing display. A
 * failed load starts an expansion, and the expansion's completion does the same swap without
 * saving and then hides the refresh progress. The new playlist is read from static state in
 * Radio116815_PlaylistManager, not from the intent. Errors only hide the progress, and only when
 * expanding failed.
 */
package com.brivitro.classic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116815$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio116815 activity;
			
	public Radio116815$PlaylistManagerReceiver(Radio116815 activity) {
		this.activity = activity;
	}	

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		// The service flag is computed before activity.playlist is replaced. It is true when the
		// service is bound and either has no playlist or holds one matching the activity's old
		// playlist, so the service follows the swap.
		if ("com.brivitro.classic.Radio116815.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Refresh list.
			boolean changedPlayer = activity.audioService != null && 
					(activity.audioService.getPlaylist() == null || 
							activity.audioService.getPlaylist().matches(
									activity.playlist));
			
			// Read before the swap: the repeat mode is the fixed value from getRepeatMode, and the
			// playlist mode comes from the old playlist or the service, so both carry over to the
			// new list.
			RepeatMode mode = Radio116815.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();

			// Update the playlist
			Playlist newPlaylist = Radio116815_PlaylistManager.getCurrentPlaylist();
			// A null playlist from the manager leaves the activity and the service untouched.
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(mode);
				activity.playlist.setPlaylistMode(playlistMode);
				
				activity.updatePlayerPlaylist(activity.playlist);
				
				activity.refreshList(activity.getListView());
				
				// Save the loaded playlist.
				activity.savePlaylist();
				
				// Only a service that was following the old list, or had none, is handed the new
				// one and refreshed.
				if (changedPlayer) {
					activity.audioService.setPlaylist(activity.playlist);
					// The service takes up the playlist
	    			activity.audioService.refresh();
				}		
				
				// Update action bar text.
				activity.updateNowPlaying();
				// If the service is paused on this playlist, the time blink is restarted.
				if (activity.audioService != null &&
						activity.isPlayingPlaylist() &&
						activity.audioService.getState() == PlaybackState.Paused) {
					activity.startTimeBlink();
				}
			}
		} else if ("com.brivitro.classic.Radio116815.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			// Expand playlist.
			activity.expandPlaylist();
		} else if ("com.brivitro.classic.Radio116815.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			// Refresh list.
			boolean changedPlayer = activity.audioService != null && 
					(activity.audioService.getPlaylist() == null || 
							activity.audioService.getPlaylist().matches(
									activity.playlist));
			
			// The same swap as for a load, but nothing is saved here, because expandPlaylist
			// already asks the manager to save after expanding.
			RepeatMode mode = Radio116815.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();

			Playlist newPlaylist = Radio116815_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(mode);
				activity.playlist.setPlaylistMode(
						playlistMode);
				
				activity.updatePlayerPlaylist(activity.playlist);
				
				activity.refreshList(activity.getListView());
				
				if (changedPlayer) {
					activity.audioService.setPlaylist(activity.playlist);
					// The service takes up the playlist
	    			activity.audioService.refresh();
				}		
			}
			
			// Hide progress indicator.
			activity.hideRefreshProgress();
		} else if ("com.brivitro.classic.Radio116815.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)) {
		} else if ("com.brivitro.classic.Radio116815.PlaylistManager.broadcast.ERROR".equals(action)) {
			// PlaylistStatus.valueOf throws on a name that is not a constant; only ERROR_EXPANDING
			// has any effect.
			String stringStatus = intent.getStringExtra("com.brivitro.classic.PlaylistManager.extra.STATUS");
			if (stringStatus != null) {
				PlaylistStatus status = PlaylistStatus.valueOf(stringStatus);
				switch (status) {
				case ERROR_EXPANDING:
					activity.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}
