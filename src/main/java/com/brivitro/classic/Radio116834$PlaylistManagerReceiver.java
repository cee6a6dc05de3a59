/*
 * Reacts to Radio116834_PlaylistManager broadcasts by installing the playlist that the manager
 * holds as its current one into the activity, its list and the audio service. LOADED and EXPANDED
 * take that shared playlist, apply OFF repeat and the saved playlist mode, hand it to the service
 * and rebind the list. LOADED also saves the playlist and refreshes the playback UI, while
 * EXPANDED hides the refresh progress. NOT_LOADED starts an expansion from resources, and an ERROR
 * with status ERROR_EXPANDING hides the progress.
 */
package com.brivitro.classic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116834$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio116834 activity;

	public Radio116834$PlaylistManagerReceiver(Radio116834 activityRef) {
		this.activity = activityRef;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean sameTracks = true;
		String action = intent.getAction();

		if ("com.brivitro.classic.Radio116834.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Compares the service's playlist with the activity's playlist before that playlist is
			// replaced. sameTracks ends false when no service is known or the service holds
			// different tracks, and stays true when the service holds none. A true value therefore
			// also means audioService is non-null for the calls below.
			if (activity.audioService == null || activity.audioService.getPlaylist() != null
					&& !activity.audioService.getPlaylist().matches(activity.playlist)) {
				sameTracks = false;
			}

			RepeatMode repeatMode = Radio116834.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();

			Playlist playlist = Radio116834_PlaylistManager.getCurrentPlaylist();

			// A null current playlist leaves the activity, list and service unchanged.
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				Radio116834.setPlaylistOnService(activity, activity.playlist);

				activity.bindListView(activity.getListView());
				activity.savePlaylist();

				if (sameTracks) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}

				Radio116834.isLoggingEnabled();
				Radio116834.isSeekBarEnabled();

				activity.refreshPlaybackUi();

				if ((activity.audioService != null) &&
						activity.isPlaylistActive() &&
						(activity.audioService.getState() == PlaybackState.Paused)) {
					// Reflect paused state in the progress display
					Radio116834.startBlinking(activity);
				}

				Radio116834.isCacheEnabled();
			}
		}
		else if ("com.brivitro.classic.Radio116834.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// Build the playlist from the app resources
			activity.expandPlaylist();
		}
		else if ("com.brivitro.classic.Radio116834.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			if (activity.audioService == null || activity.audioService.getPlaylist() != null
					&& !activity.audioService.getPlaylist().matches(activity.playlist)) {
				sameTracks = false;
			}

			RepeatMode repeatMode = Radio116834.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();

			Playlist playlist = Radio116834_PlaylistManager.getCurrentPlaylist();

			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				Radio116834.setPlaylistOnService(activity, activity.playlist);

				activity.bindListView(activity.getListView());

				if (sameTracks) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}

				Radio116834.isCacheEnabled();
			}

			activity.hideRefreshProgress();
		}
		else if (!"com.brivitro.classic.Radio116834.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.brivitro.classic.Radio116834.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusText = intent.getStringExtra("com.brivitro.classic.PlaylistManager.extra.STATUS");

			if (statusText != null) {
				// The status extra must name a PlaylistStatus constant, or valueOf throws.
				PlaylistStatus status = PlaylistStatus.valueOf(statusText);

				switch (status) {
				case ERROR_EXPANDING :
					activity.hideRefreshProgress();
					break;
				default :
					break;
				}
			}
		}
	}
}
