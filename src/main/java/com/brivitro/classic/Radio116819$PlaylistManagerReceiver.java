/*
 * Handles the playlist manager's broadcasts for the radio activity. A loaded or expanded playlist
 * is taken from the manager's static current playlist, given the activity's shuffle mode and
 * repeat off, synced with the audio service and shown in the list. A failed load falls through to
 * an expansion, and the progress indicator is hidden when an expansion ends or fails with
 * ERROR_EXPANDING.
 */
package com.brivitro.classic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116819$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio116819 activity;

	
	public Radio116819$PlaylistManagerReceiver(final Radio116819 radio) {
		super();
		activity = radio;
	}
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Playlist currentPlaylist;
		String status;
		PlaylistStatus playlistStatus;
		String action;
		boolean restartPlayer;
		PlaylistMode mode;
		RepeatMode repeatMode;
	
		// restartPlayer is decided before activity.playlist is replaced, so it compares the
		// service's playlist with the old one. It is true when the service has no playlist or
		// holds a matching one, which also guarantees audioService is non-null where it is used.
		restartPlayer = false;
		action = intent.getAction();
		if ("com.brivitro.classic.Radio116819.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			if (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist))) {
				restartPlayer = true;
			}
			repeatMode = RepeatMode.OFF;
			mode = activity.getPlaylistMode();
			// Null when the manager has nothing, and then the activity keeps its old playlist.
			currentPlaylist = Radio116819_PlaylistManager.getCurrentPlaylist();
			if (currentPlaylist != null) {
				activity.playlist = currentPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(mode);
				// syncPlaylist copies the service's current index and state into the new list and
				// pushes it to the service unless the service holds a non-matching list.
				Radio116819.syncPlaylist(activity, activity.playlist);
				activity.updateListAdapter(activity.getListView());
				// Only the load path saves here; the expand request already asks the manager to
				// save through SAVE_AFTER_EXPANDING.
				activity.savePlaylist();
				if (restartPlayer) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				activity.refreshPlaybackUi();
				// If the service is paused on this playlist, the blink timer is restarted for the
				// reloaded list.
				if (activity.audioService != null && activity.isPlayingPlaylist() && activity.audioService.getState() == PlaybackState.Paused) {
					if (activity.refreshTimer != null) {
						activity.refreshTimer.start();
					}
				}
			}
		} else if ("com.brivitro.classic.Radio116819.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// A failed load is answered by building the playlist from resources through an
			// expansion request.
			activity.expandPlaylist();
		} else if ("com.brivitro.classic.Radio116819.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			if (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist))) {
				restartPlayer = true;
			}
			repeatMode = RepeatMode.OFF;
			mode = activity.getPlaylistMode();
			currentPlaylist = Radio116819_PlaylistManager.getCurrentPlaylist();
			if (currentPlaylist != null) {
				activity.playlist = currentPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(mode);
				Radio116819.syncPlaylist(activity, activity.playlist);
				activity.updateListAdapter(activity.getListView());
				if (restartPlayer) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			// Hidden even when the manager returns no playlist, so the indicator started by
			// expandPlaylist is cleared either way.
			activity.hideProgress();
		} else if ("com.brivitro.classic.Radio116819.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Nothing to do
		} else if ("com.brivitro.classic.Radio116819.PlaylistManager.broadcast.ERROR".equals(action)) {
			status = intent.getStringExtra("com.brivitro.classic.PlaylistManager.extra.STATUS");
			if (status != null) {
				// valueOf throws on an unknown status name. Only ERROR_EXPANDING acts, and it
				// hides the progress shown during expansion.
				playlistStatus = PlaylistStatus.valueOf(status);
				switch (playlistStatus) {
				case ERROR_EXPANDING :
					activity.hideProgress();
					break;
				default :
					break;
				}
			}
		}
	}
}
