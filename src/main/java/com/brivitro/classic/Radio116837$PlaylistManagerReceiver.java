/*
 * Applies playlist-manager results to the activity. A loaded or expanded playlist replaces the
 * activity's playlist, gets repeat OFF and the current shuffle mode, is handed to the audio
 * service and is shown in the list. A failed load starts an expansion, and an expansion error
 * clears the progress spinner. The playlist never travels in the intent: it is read from
 * Radio116837_PlaylistManager.getCurrentPlaylist(), the same static slot the activity fills before
 * starting the manager.
 */
package com.brivitro.classic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116837$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio116837 activity;

    public Radio116837$PlaylistManagerReceiver(Radio116837 act) {
        activity = act;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        
        boolean replay = false;
        if ("com.brivitro.classic.Radio116837.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
        	// replay is worked out before activity.playlist is replaced, so it compares against
        	// the old playlist. It is true when the service has no playlist, or holds one matching
        	// the old one, meaning the service was following this screen.
        	replay = activity.audioService != null
        			&& (activity.audioService.getPlaylist() == null
                    || activity.audioService.getPlaylist().matches(activity.playlist));
        	
        	RepeatMode repeatMode = RepeatMode.OFF;
        	// Read before the swap, so the mode comes from the old playlist (or the service, or
        	// SEQUENTIAL) and carries over, while repeat is always reset to OFF.
        	PlaylistMode playlistMode = activity.getPlaylistMode();
        	Playlist newLoadedPlaylist = Radio116837_PlaylistManager.getCurrentPlaylist();
        	if (newLoadedPlaylist != null) {
                activity.playlist = newLoadedPlaylist;
            	activity.playlist.setRepeatMode(repeatMode);
            	activity.playlist.setPlaylistMode(playlistMode);
                // syncServicePlaylist returns without handing anything over when the service's
                // playlist neither is nor matches the new one; replay below then sets it anyway if
                // the old playlist matched.
                activity.syncServicePlaylist(activity.playlist);
                
                // update the ListView
                activity.updateListAdapter(activity.getListView());
                // Only a load saves here; an expansion is requested with SAVE_AFTER_EXPANDING, so
                // the manager saves that result itself.
                activity.savePlaylist();
                
                if (replay) {
                	activity.audioService.setPlaylist(activity.playlist);
                	activity.audioService.refresh();
                }
                
                activity.refreshPlaybackDisplay();
                // A paused service on this playlist restarts progressTimer, just as a Paused state
                // broadcast does.
                if (activity.audioService != null && activity.isPlaylistActive()
                        && activity.audioService.getState() == PlaybackState.Paused) {
                    if (activity.progressTimer != null) {
                        activity.progressTimer.start();
                    }
                }
        	}
        } else if ("com.brivitro.classic.Radio116837.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
        	// A playlist that could not be loaded is rebuilt from the resource arrays, and the
        	// result comes back later as PLAYLIST_EXPANDED or as an ERROR with ERROR_EXPANDING.
        	activity.expandPlaylist();
        } else if ("com.brivitro.classic.Radio116837.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
        	replay = activity.audioService != null
        			&& (activity.audioService.getPlaylist() == null
                    || activity.audioService.getPlaylist().matches(activity.playlist));
        	
        	RepeatMode repeatMode = RepeatMode.OFF;
        	PlaylistMode playlistMode = activity.getPlaylistMode();
        	Playlist newLoadedPlaylist = Radio116837_PlaylistManager.getCurrentPlaylist();
        	if (newLoadedPlaylist != null) {
                activity.playlist = newLoadedPlaylist;
            	activity.playlist.setRepeatMode(repeatMode);
            	activity.playlist.setPlaylistMode(playlistMode);
                activity.syncServicePlaylist(activity.playlist);
                
                // update the ListView
                activity.updateListAdapter(activity.getListView());
                
                if (replay) {
                	activity.audioService.setPlaylist(activity.playlist);
                	activity.audioService.refresh();
                }
        	}
            // Runs even when no playlist came back, ending the spinner that expandPlaylist
            // started.
            activity.hideProgressAction();
        } else if ("com.brivitro.classic.Radio116837.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)) {
        } else if ("com.brivitro.classic.Radio116837.PlaylistManager.broadcast.ERROR".equals(action)) {
        	// A status name that is not a PlaylistStatus returns quietly; of the valid statuses
        	// only ERROR_EXPANDING has an effect, hiding the spinner.
        	String statusDescription = intent.getStringExtra(
        	        "com.brivitro.classic.PlaylistManager.extra.STATUS");
        	if (statusDescription != null) {
	        	PlaylistStatus status;
	        	try {
	        	    status = PlaylistStatus.valueOf(statusDescription);
	        	} catch (IllegalArgumentException e) {
	        	    return;
	        	}
    			switch (status) {
                    case ERROR_EXPANDING:
	        		    activity.hideProgressAction();
                        break;
                    default:
                        break;
    			}
        	}
        }
    }
}
