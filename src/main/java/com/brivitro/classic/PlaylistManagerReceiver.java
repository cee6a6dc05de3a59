/*
 * Applies the playlist manager's results to the activity. After a load or an expand it takes the
 * manager's current playlist, carries over the saved repeat and shuffle modes, syncs it with the
 * audio service and redraws the list. A failed load falls back to expanding from resources, and an
 * expand failure only hides the refresh spinner. The playing-playlist check runs before the
 * activity's playlist field is replaced, because afterwards the old playlist can no longer be
 * compared with the service's.
 */
package com.brivitro.classic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PlaylistManagerReceiver extends BroadcastReceiver {

    final Radio116833 radio;

    public PlaylistManagerReceiver(Radio116833 activity) {
    	super();
    	radio = activity;
    }

	@Override
    public void onReceive(Context context, Intent intent) {
    	String action = intent.getAction();
    	if ("com.brivitro.classic.Radio116833.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // whether the service is playing this activity's playlist
            final boolean playingPlaylist = radio.audioService != null && (radio.audioService.getPlaylist() == null ||
            		radio.audioService.getPlaylist().matches(radio.playlist));
            // Modes are read before the swap, because getPlaylistMode falls back to the activity's
            // current playlist when no mode is saved.
            final RepeatMode repeatMode = radio.getRepeatMode();
            final PlaylistMode playlistMode = radio.getPlaylistMode();
			Playlist playlist = Radio116833_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				radio.playlist = playlist;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playlistMode);

				// syncPlaylist may carry the service's current track index over to the new
				// playlist before the service is given it.
				radio.syncPlaylist(radio.playlist);

		        // update display and prepare some flags
		        radio.updateList(radio.getListView());

	            // Writing the loaded playlist back through the manager keeps the saved file in
	            // step with the modes just applied.
	            radio.savePlaylist();

				if (playingPlaylist) {
					radio.audioService.setPlaylist(radio.playlist);
	    			radio.audioService.refresh();
	    		}

	            radio.refreshPlaybackDisplay();
	            // A service paused on this playlist gets its blinking time display back after the
	            // reload.
	            if (radio.audioService != null && radio.isPlayingPlaylist()
	            		&& radio.audioService.getState() == PlaybackState.Paused) {
	            	radio.startBlinking();
	            }
			}
    	}
    	else if ("com.brivitro.classic.Radio116833.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
        	// automatically expand playlist again
        	radio.expandPlaylist();
    	}
        else if ("com.brivitro.classic.Radio116833.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // whether the service is playing this activity's playlist
            final boolean playingPlaylist = radio.audioService != null && (radio.audioService.getPlaylist() == null ||
            		radio.audioService.getPlaylist().matches(radio.playlist));
            final RepeatMode repeatMode = radio.getRepeatMode();
            final PlaylistMode playlistMode = radio.getPlaylistMode();
			Playlist playlist = Radio116833_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				radio.playlist = playlist;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playlistMode);

				// No save is needed after this step, because expandPlaylist already asks the
				// manager to save after expanding.
				radio.syncPlaylist(radio.playlist);

		        // update display and prepare some flags
		        radio.updateList(radio.getListView());

				if (playingPlaylist) {
					radio.audioService.setPlaylist(radio.playlist);
	    			radio.audioService.refresh();
	    		}
			}
			// Runs whether or not a playlist came back, so a finished expand always clears the
			// spinner.
			radio.hideRefreshProgress();
        }
        else if ("com.brivitro.classic.Radio116833.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        	// nothing to do here
        }
        else if ("com.brivitro.classic.Radio116833.PlaylistManager.broadcast.ERROR".equals(action)) {
    		String status = intent.getStringExtra("com.brivitro.classic.PlaylistManager.extra.STATUS");
    		if (status != null) {
    			// valueOf throws if the status string is not a PlaylistStatus name.
    			PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
    			switch (playlistStatus) {
				// Only an expand failure has on-screen state to undo; every other status is
				// ignored.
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
