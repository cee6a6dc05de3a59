/*
 * Applies the playlist manager's broadcasts to the activity. On a load or an expansion it adopts
 * the manager's current playlist, resets repeat to OFF and keeps the current shuffle mode. It then
 * syncs the playlist with the audio service and redraws the list. A load also saves the playlist
 * and refreshes the now-playing display. A not-loaded reply starts an expansion, and an expansion
 * error hides the refresh spinner.
 */
package com.brivitro.classic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116818$PlaylistManagerReceiver extends BroadcastReceiver {

	final Radio116818 activity;

	public Radio116818$PlaylistManagerReceiver(Radio116818 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.brivitro.classic.Radio116818.PlaylistManager.broadcast.PLAYLIST_LOADED"
				.equals(action)) {
			// Checked before activity.playlist is replaced, so it compares the service with the
			// previous playlist. It is false when there is no service, or when the service holds a
			// different non-null playlist. A service without a playlist counts as playing it.
			boolean playerPlaying = true;
			if (activity.audioService == null
					|| (activity.audioService
							.getPlaylist() != null
					&& !activity.audioService.getPlaylist()
							.matches(activity.playlist))) {
				playerPlaying = false;
			}
			// Repeat is reset to OFF on every load and expansion, while shuffle keeps the screen's
			// current mode.
			final RepeatMode repeatMode = RepeatMode.OFF;
			final PlaylistMode shuffleMode = activity
					.getPlaylistMode();
			Playlist playlist = Radio116818_PlaylistManager.getCurrentPlaylist();
			// A null current playlist leaves the screen unchanged.
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(shuffleMode);
				
				Radio116818.syncServicePlaylist(activity, activity.playlist);
				
				Radio116818.refreshList(activity, activity.getListView());
				// Writes the loaded playlist back through the manager's save action.
				activity.savePlaylist();

				if (playerPlaying) {
					activity.audioService
							.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				activity.updateNowPlayingUi();
				if (activity.audioService != null) {
					// Restarts the time blink when the service is paused on this playlist.
					if (activity.isPlayingPlaylist()) {
						if (activity.audioService
								.getState() == PlaybackState.Paused) {
							Radio116818.startTimeBlink(activity);
						}
					}
				}
			}
		} else if ("com.brivitro.classic.Radio116818.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			
			// No saved playlist could be loaded, so one is built from the resource arrays instead.
			activity.expandPlaylist();
		} else if ("com.brivitro.classic.Radio116818.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			boolean playerPlaying = true;
			if (activity.audioService == null
					|| (activity.audioService
							.getPlaylist() != null
					&& !activity.audioService.getPlaylist()
							.matches(activity.playlist))) {
				playerPlaying = false;
			}
			final RepeatMode repeatMode = RepeatMode.OFF;
			final PlaylistMode shuffleMode = activity
					.getPlaylistMode();
			Playlist playlist = Radio116818_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(shuffleMode);
				
				Radio116818.syncServicePlaylist(activity, activity.playlist);
				
				Radio116818.refreshList(activity, activity.getListView());

				if (playerPlaying) {
					activity.audioService
							.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			// The spinner is hidden even when no playlist came back.
			activity.hideRefreshProgress();
		} else if ("com.brivitro.classic.Radio116818.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)) {
		} else if ("com.brivitro.classic.Radio116818.PlaylistManager.broadcast.ERROR"
				.equals(action)) {
			boolean runnable = false;
			final String statusText = intent
					.getStringExtra("com.brivitro.classic.PlaylistManager.extra.STATUS");
			if (statusText != null) {
				runnable = true;
			}
			if (runnable) {
				PlaylistStatus status = PlaylistStatus
						.valueOf(statusText);
				// Only ERROR_EXPANDING hides the spinner; other statuses are ignored.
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
