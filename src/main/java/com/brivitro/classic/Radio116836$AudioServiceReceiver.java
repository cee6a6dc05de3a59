/*
 * Mirrors AudioService broadcasts into the Radio116836 controls. State changes swap play and pause
 * buttons, reset or blink the time text, and redraw the list. Position updates move the seek bar
 * and time, text updates set the title, and errors put the message in the title. Nothing is
 * applied unless the activity's playlist matches the one the service holds.
 */
package com.brivitro.classic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

// Update UI as audio loads/plays
public class Radio116836$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * Activity whose views and fields are updated; fixed at construction by onStart.
	 */
	final Radio116836 activity;
	
	public Radio116836$AudioServiceReceiver(Radio116836 radio) {
		activity = radio;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
	    String action = intent.getAction();
	    
	    // Broadcasts for another playlist are dropped whole, so a service playing a different list
	    // never touches this screen.
	    if (activity.isPlayingFromPlaylist()) {
    	    if ("com.brivitro.classic.broadcast.STATE_CHANGED".equals(action)) {
    	    	// Change state
    	    	String state = intent.getStringExtra("com.brivitro.classic.extra.STATE");
    	    	int type = intent.getIntExtra("com.brivitro.classic.extra.PLAYER_TYPE", 0);  
    	    	// valueOf throws on a null or unknown state string, so the service must send a
    	    	// PlaybackState name.
    	    	switch (PlaybackState.valueOf(state)) {
        		// A new track is loading: show its title, show the pause button, stop blinking,
        		// and zero the seek bar and time.
        		case Preparing:
        			if (activity.mAudioService != null) {
	    				activity.setTrackTitle(activity.mAudioService.getTrackTitle());
        			}
    				
        			Radio116836.showPlayButtons(activity, true);
        			Radio116836.stopBlinking(activity);
        			
        	    	if (activity.mSeekBar != null) {
		    			activity.mSeekBar.setProgress(0);
        	    	}
        	    	
        	    	Radio116836.showTime(activity, "0:00");
        			break; 
    	    	// The title is cleared only when it is not already the no_track text, so that
    	    	// placeholder survives a stop.
    	    	case Stopped:
    	    		Radio116836.resetProgress(activity);
    	    		Radio116836.showPlayButtons(activity, false);
    	    		Radio116836.stopBlinking(activity);
        			
            		if (activity.mStatusText != null && !activity.mStatusText.equals(activity.getString(R.string.no_track))) {
        				activity.setTrackTitle("");
        			}
        			break;
        		// Position, title and a delayed progress update all come from refreshPlaybackUi.
        		case Playing:
        			Radio116836.isAlbumArtShown();
        			Radio116836.isProgressShown();
    				activity.refreshPlaybackUi();
    				Radio116836.showPlayButtons(activity, true);
    				Radio116836.stopBlinking(activity);
        			break; 
        		// Paused keeps the play button visible and starts the blink ticker on the time
        		// text until another state stops it.
        		case Paused:
        			Radio116836.showPlayButtons(activity, false);
        			Radio116836.startBlinking(activity);
        			break; 
    	    	default:
    	    		break;
    	    	}

    	    	// Rows are redrawn after every state change so they reflect the new state.
    	    	BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
    	    	if (adapter != null) {
    	    		adapter.notifyDataSetChanged();
    	    	}
    	    } 
    	    else if ("com.brivitro.classic.broadcast.POSITION_CHANGED".equals(action)) {
    	    	int position;
    	    	
    	    	// The seek bar reference is dropped in onStop, so the time text is still updated
    	    	// while it is null.
    	    	if (activity.mSeekBar != null) {
	    	    	position = intent.getIntExtra("com.brivitro.classic.extra.SEEK_POSITION", 0);  
	    	    	
	    	    	activity.mSeekBar.setProgress(position);
	    	    	Radio116836.showTime(activity, Radio116836.formatTime(position));
    	    	}
    	    	else {
    	    		Radio116836.isProgressShown();
	    	    	position = intent.getIntExtra("com.brivitro.classic.extra.SEEK_POSITION", 0);  
	    	    	Radio116836.showTime(activity, Radio116836.formatTime(position));
    	    	}
    	    } 
    	    else if ("com.brivitro.classic.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
    	    	Radio116836.isNowPlayingShown();
    	    	String title = intent.getStringExtra("com.brivitro.classic.extra.NOW_PLAYING_TEXT");
    	    	
    	    	// A missing or empty text shows the no_track string.
    	    	if (title == null || title.length() == 0) {
    	    		title = activity.getString(R.string.no_track);
    	    	}
    	    	else if (activity.mAudioService != null && activity.mAudioService.getState() == PlaybackState.Stopped && activity.mStatusText != null && !activity.mStatusText.equals(activity.getString(R.string.no_track))) {
    	    		title = "";
    	    	} 
    	    	
        		activity.setTrackTitle(title);
    	    }
    	    else if (!"com.brivitro.classic.broadcast.TRACK_CHANGED".equals(action)
    	    		&& "com.brivitro.classic.broadcast.ERROR".equals(action)) {
    	    	// A null message leaves the current title.
    	    	String error = intent.getStringExtra("com.brivitro.classic.extra.ERROR_MESSAGE");
    	    	if (error != null) {
            		activity.setTrackTitle(error);
    	    	}
    	    }
	    }
	}
}
