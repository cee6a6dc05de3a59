/*
 * Applies the playlist manager's broadcasts to the activity. A loaded or expanded playlist is
 * taken from Radio116835_PlaylistManager.getCurrentPlaylist, given the stored playlist mode with
 * repeat off, shown in the list and pushed to the playback service. A failed load falls back to
 * expansion, and the end of an expansion or an expansion error hides the refresh spinner.
 */
package com.brivitro.classic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

public class Radio116835$PlaylistManagerReceiver extends
        BroadcastReceiver {
	final Radio116835 radio;

	public Radio116835$PlaylistManagerReceiver(
	        Radio116835 trackListView) {
		radio = trackListView;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.brivitro.classic.Radio116835.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// isCurrent is decided before the playlist field is replaced: it holds when the
			// service has no playlist or one matching the old list.
			boolean isCurrent = false;
			if (radio.audioService != null) {
				Playlist servicePlaylist = radio.audioService.getPlaylist();
				if (servicePlaylist == null
				        || servicePlaylist.matches(radio.playlist)) {
					isCurrent = true;
				}
			}

			// Repeat is reset to OFF here regardless of the REPEAT_MODE preference.
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = radio.getPlaylistMode();

			Playlist newPlaylist = Radio116835_PlaylistManager
			        .getCurrentPlaylist();
			if (newPlaylist != null) {
				radio.playlist = newPlaylist;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playlistMode);
				radio.setServicePlaylist(radio.playlist);

				ListView lv = radio.getListView();
				radio.updateListView(lv);

				// Only a load saves afterwards; the expand request already asks the manager to
				// save once it finishes.
				radio.savePlaylist();

				// When the service was on the old list, the new instance replaces it there as well
				// and the service refreshes.
				if (isCurrent) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refresh();
				}

				radio.updateNowPlayingUi();

				// Reloading while the service is paused on this list resumes the blinking time.
				if (radio.audioService != null
				        && radio.isServicePlayingThisList()
				        && radio.audioService.getState() == PlaybackState.Paused) {
					radio.startTimeBlinking();
				}
			}
		} else if ("com.brivitro.classic.Radio116835.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
		        .equals(action)) {
			// A saved playlist could not be loaded, so it is rebuilt by expansion.
			radio.expandPlaylist();
		} else if ("com.brivitro.classic.Radio116835.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
		        .equals(action)) {
			boolean isCurrent = false;
			if (radio.audioService != null) {
				Playlist servicePlaylist = radio.audioService.getPlaylist();
				if (servicePlaylist == null
				        || servicePlaylist.matches(radio.playlist)) {
					isCurrent = true;
				}
			}

			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = radio.getPlaylistMode();
			Playlist newPlaylist = Radio116835_PlaylistManager
			        .getCurrentPlaylist();
			if (newPlaylist != null) {
				radio.playlist = newPlaylist;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playlistMode);
				radio.setServicePlaylist(radio.playlist);

				ListView lv = radio.getListView();
				radio.updateListView(lv);

				if (isCurrent) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refresh();
				}
			}

			// The spinner is hidden even when no playlist came back.
			radio.hideRefreshProgress();
		} else if (!"com.brivitro.classic.Radio116835.PlaylistManager.broadcast.PLAYLIST_SAVED"
		        .equals(action)
		        && "com.brivitro.classic.Radio116835.PlaylistManager.broadcast.ERROR"
		                .equals(action)) {
			String value = intent.getStringExtra(
			        "com.brivitro.classic.PlaylistManager.extra.STATUS");
			if (value != null) {
				// An unknown status name makes valueOf throw; only ERROR_EXPANDING has an effect.
				PlaylistStatus status = PlaylistStatus.valueOf(value);
				switch (status) {
				case ERROR_EXPANDING:
					radio.hideRefreshProgress();
					break;

				default:
					break;
				}
			}
		}
	}
}
