/*
 * Applies the playlist manager's broadcasts to the activity. A loaded or expanded playlist
 * replaces activity.playlist, gets the repeat and playlist modes, is merged with the service's
 * playlist and shown in the list; a loaded one is also saved and refreshes the now-playing
 * display. A not-loaded result asks for expansion, and the expanded result or an ERROR_EXPANDING
 * error hides the action bar progress. serviceUpdated is worked out before activity.playlist is
 * replaced, so it compares the service against the previous playlist.
 */
package com.brivitro.classic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116814$PlaylistManagerReceiver extends BroadcastReceiver {

	final Radio116814 activity;

	public Radio116814$PlaylistManagerReceiver(Radio116814 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		final String action = intent.getAction();

		if ("com.brivitro.classic.Radio116814.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// True if the service has no playlist or has an equivalent one.
			final boolean serviceUpdated = activity.audioService != null &&
					(activity.audioService.getPlaylist() == null ||
					activity.audioService.getPlaylist().matches(activity.playlist));

			// getRepeatMode always yields OFF here, while the playlist mode comes from the saved
			// preference or its fallbacks.
			final RepeatMode mode = Radio116814.getRepeatMode();
			final PlaylistMode playlistMode = activity.getPlaylistMode();

			// getCurrentPlaylist reads the manager's shared slot, which expandPlaylist and
			// savePlaylist also write; a null result leaves the activity's playlist and list
			// unchanged.
			final Playlist playlist = Radio116814_PlaylistManager.getCurrentPlaylist();

			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(mode);
				activity.playlist.setPlaylistMode(playlistMode);

				Radio116814.mergePlaylist(activity, activity.playlist);

				Radio116814.refreshListOf(activity, activity.getListView());

				// Saving sends the new playlist back to the manager under the same file name, so a
				// later restart can load it.
				activity.savePlaylist();

				// mergePlaylist already hands the playlist to a bound service; this second
				// hand-off runs only when the service had no playlist or one matching the old
				// list.
				if (serviceUpdated) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}

				Radio116814.usesSeekBar();
				Radio116814.showsElapsedTime();
				activity.updateNowPlaying();

				// A paused service blinks the time, because updateNowPlaying does not start it.
				if (activity.audioService != null && activity.isServicePlayingPlaylist() &&
						activity.audioService.getState() == PlaybackState.Paused) {
					Radio116814.startBlinking(activity);
				}

				Radio116814.usesAudioCache();
			}
		} else if ("com.brivitro.classic.Radio116814.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// Try to expand it.
			activity.expandPlaylist();
		} else if ("com.brivitro.classic.Radio116814.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Same order as the loaded case, but without saving the playlist or refreshing the
			// now-playing display.
			final boolean serviceUpdated = activity.audioService != null &&
					(activity.audioService.getPlaylist() == null ||
					activity.audioService.getPlaylist().matches(activity.playlist));

			final RepeatMode mode = Radio116814.getRepeatMode();
			final PlaylistMode playlistMode = activity.getPlaylistMode();

			final Playlist playlist = Radio116814_PlaylistManager.getCurrentPlaylist();

			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(mode);
				activity.playlist.setPlaylistMode(playlistMode);

				Radio116814.mergePlaylist(activity, activity.playlist);

				Radio116814.refreshListOf(activity, activity.getListView());

				if (serviceUpdated) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}

				Radio116814.usesAudioCache();
			}

			// Progress is hidden even when no playlist came back, ending the indicator that
			// expandPlaylist started.
			activity.hideProgress();
		} else if ("com.brivitro.classic.Radio116814.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.brivitro.classic.Radio116814.PlaylistManager.broadcast.ERROR".equals(action)) {
			final String statusStr = intent.getStringExtra("com.brivitro.classic.PlaylistManager.extra.STATUS");
			if (statusStr != null) {
				// valueOf throws on a status name that is not a PlaylistStatus constant; only
				// ERROR_EXPANDING has any effect.
				PlaylistStatus status = PlaylistStatus.valueOf(statusStr);

				switch (status) {
				case ERROR_EXPANDING:
					activity.hideProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}
