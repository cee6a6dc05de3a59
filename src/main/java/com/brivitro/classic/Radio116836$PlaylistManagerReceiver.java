/*
 * Handles the playlist manager service's broadcasts. On LOADED or EXPANDED it takes the manager's
 * static current playlist, applies the default repeat mode and the current shuffle mode, syncs it
 * into the audio service and refreshes the list. NOT_LOADED triggers an expansion, and an ERROR
 * whose status is ERROR_EXPANDING hides the refresh spinner.
 */
package com.brivitro.classic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Restores playlist when it has been loaded
public class Radio116836$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio116836 activity;
	
	public Radio116836$PlaylistManagerReceiver(Radio116836 radio) {
		activity = radio;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
	    String action = intent.getAction();
				        
	    if ("com.brivitro.classic.Radio116836.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
	    	// Computed before mPlaylist is replaced, so it records whether the service had no
	    	// playlist or was on the old one; only then is the new list pushed onto the service
	    	// again.
	    	boolean replaceQueue = (activity.mAudioService != null && (activity.mAudioService.getPlaylist() == null || activity.mAudioService.getPlaylist().matches(activity.mPlaylist)));
	    	
	    	// Repeat is reset to OFF on every load instead of being read from preferences.
	    	RepeatMode repeatMode = Radio116836.defaultRepeatMode();
	    	PlaylistMode mode = activity.getPlaylistMode();
	    	
	    	// The manager hands the playlist over through static state, not the intent; null
	    	// leaves the screen unchanged.
	    	Playlist playlist = Radio116836_PlaylistManager.getCurrentPlaylist();
	    	
	        if (playlist != null) {
	        	activity.mPlaylist = playlist;
	        	activity.mPlaylist.setRepeatMode(repeatMode);
	        	activity.mPlaylist.setPlaylistMode(mode);
	        	Radio116836.syncServicePlaylist(activity, activity.mPlaylist);

	        	Radio116836.refreshList(activity, activity.getListView());
		        // A loaded playlist is written straight back through the manager's SAVE action.
		        activity.savePlaylist();
		        
    		    if (replaceQueue) {
        	    	activity.mAudioService.setPlaylist(activity.mPlaylist);
        	    	activity.mAudioService.refresh();
    		    }
	        	
    		    Radio116836.isAlbumArtShown();
    		    Radio116836.isProgressShown();
        		activity.refreshPlaybackUi();
	        	// A paused track on this list resumes the blinking time after the UI refresh.
	        	if (activity.mAudioService != null && activity.isPlayingFromPlaylist() && activity.mAudioService.getState() == PlaybackState.Paused) {
	        		Radio116836.startBlinking(activity);
	        	}
	        	Radio116836.isCacheEnabled();
	        }
	    }
	    else if ("com.brivitro.classic.Radio116836.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
	    	// Nothing could be loaded, so the list is rebuilt from resources by expansion.
	    	activity.expandPlaylist();
	    }
	    else if ("com.brivitro.classic.Radio116836.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
	    	// Same handoff as the load branch, but with no save here, because expandPlaylist asks
	    	// the manager to save after expanding.
	    	boolean replaceQueue = (activity.mAudioService != null && (activity.mAudioService.getPlaylist() == null || activity.mAudioService.getPlaylist().matches(activity.mPlaylist)));
	    	
	    	RepeatMode repeatMode = Radio116836.defaultRepeatMode();
	    	PlaylistMode mode = activity.getPlaylistMode();
	    	
	    	Playlist playlist = Radio116836_PlaylistManager.getCurrentPlaylist();
	    	
	        if (playlist != null) {
	        	activity.mPlaylist = playlist;
	        	activity.mPlaylist.setRepeatMode(repeatMode);
	        	activity.mPlaylist.setPlaylistMode(mode);
	        	Radio116836.syncServicePlaylist(activity, activity.mPlaylist);

	        	Radio116836.refreshList(activity, activity.getListView());
		        
        	    if (replaceQueue) {
            	    activity.mAudioService.setPlaylist(activity.mPlaylist);
            	    activity.mAudioService.refresh();
        	    }
	        	
        	    Radio116836.isCacheEnabled();
	        }

    		// The spinner is hidden even when no playlist came back.
    		activity.hideRefreshProgress();
	    }
	    else if (!"com.brivitro.classic.Radio116836.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
	    		&& "com.brivitro.classic.Radio116836.PlaylistManager.broadcast.ERROR".equals(action)) {
	    	String status = intent.getStringExtra("com.brivitro.classic.PlaylistManager.extra.STATUS");
	    	if (status != null) {
	    		// valueOf throws IllegalArgumentException on an unknown status name.
	    		PlaylistStatus errStatus = PlaylistStatus.valueOf(status);
	    		switch (errStatus) {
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
