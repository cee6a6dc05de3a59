/*
 * Mirrors the audio service's broadcasts onto the player activity, but only while the service is
 * playing the activity's own playlist. State broadcasts set the seek bar, time text, play/pause
 * buttons and paused-time blink, then ask the list to redraw. Position broadcasts move the seek
 * bar and time, text broadcasts set the status line, and error broadcasts show their message. The
 * receiver reads and writes the activity's fields and views directly.
 */
package com.brivitro.classic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class AudioServiceReceiver extends BroadcastReceiver {

    /**
     * Activity whose views, status text and service handle this receiver reads and changes; set
     * once in the constructor.
     */
    final Radio116833 radio;

    public AudioServiceReceiver(Radio116833 activity) {
    	super();
    	radio = activity;
    }

	@Override
    public void onReceive(Context context, Intent intent) {
    	String action = intent.getAction();
    	// Broadcasts about another playlist are dropped so they cannot overwrite this screen's
    	// controls.
    	if (radio.isPlayingPlaylist()) {
	    	if ("com.brivitro.classic.broadcast.STATE_CHANGED".equals(action)) {
	    		final String playbackStateName =
	    			intent.getStringExtra("com.brivitro.classic.extra.STATE");
	            intent.getIntExtra(
	            		"com.brivitro.classic.extra.PLAYER_TYPE",
	                    0);
	            // valueOf needs the extra to be an exact PlaybackState name; a null or unknown
	            // value throws here.
	            switch (PlaybackState.valueOf(playbackStateName)) {
		            case Stopped:
		            	radio.resetProgress();
		                radio.updatePlayPause(false);
		                radio.stopBlinking();
		                // On stop the status line is blanked unless it shows the no-track text,
		                // which is kept.
		                if (radio.statusText != null &&
		                		!radio.statusText.equals(radio.getString(R.string.no_track))) {
		        			radio.setStatusText("");
		        		}
		                break;
		            case Paused:
		                radio.updatePlayPause(false);
		                radio.startBlinking();
		                break;
		            case Preparing:
		                // Preparing shows the new track's title and restarts the seek bar and time
		                // at zero before playback begins.
		                if (radio.audioService != null) {
		                	radio.setStatusText(radio.audioService.getTrackTitle());
		                }
		                radio.updatePlayPause(true);
		                radio.stopBlinking();
		                if (radio.seekBar != null) {
		                	radio.seekBar.setProgress(0);
		                }
	            		radio.setTimeText("0:00");
		                break;
		            case Playing:
	                	radio.refreshPlaybackDisplay();
		                radio.updatePlayPause(true);
		                radio.stopBlinking();
			            break;
	            }
	    		// The list is asked to redraw after every state broadcast, whichever case ran.
	    		BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
	    		if (adapter != null) {
	    			adapter.notifyDataSetChanged();
	    		}
	    	}
	    	else if ("com.brivitro.classic.broadcast.POSITION_CHANGED".equals(action)) {
	    		// Without a seek bar only the time text follows the position; the position
	    		// defaults to 0 when the extra is missing.
	    		if (radio.seekBar != null) {
	    			int position =
	    				intent.getIntExtra(
	    						"com.brivitro.classic.extra.SEEK_POSITION",
	                            0);
	    			radio.seekBar.setProgress(position);
			        radio.setTimeText(TimeFormatter.format(position));
	    		}
	    		else {
	    			int position =
		    				intent.getIntExtra(
		    						"com.brivitro.classic.extra.SEEK_POSITION",
		                            0);
				    radio.setTimeText(TimeFormatter.format(position));
	    		}
	    	}
	    	else if ("com.brivitro.classic.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
	        	String trackName = intent.getStringExtra("com.brivitro.classic.extra.NOW_PLAYING_TEXT");
	    		// Missing or empty text becomes the no-track string; otherwise, when the service
	    		// is stopped and the status line shows something else, the text is blanked so a
	    		// stopped player keeps an empty status.
	    		if (trackName == null || trackName.length() == 0) {
	    			trackName = radio.getString(R.string.no_track);
	    		}
	            else if (radio.audioService != null &&
	            		radio.audioService.getState() == PlaybackState.Stopped &&
	            		radio.statusText != null &&
	            		!radio.statusText.equals(radio.getString(R.string.no_track))) {
	            	trackName = "";
	    		}
	        	radio.setStatusText(trackName);
	    	}
	    	else if ("com.brivitro.classic.broadcast.TRACK_CHANGED".equals(action)) {
	    	}
	    	else if ("com.brivitro.classic.broadcast.ERROR".equals(action)) {
	        	String title = intent.getStringExtra("com.brivitro.classic.extra.ERROR_MESSAGE");
	        	// A missing message leaves the current status line unchanged.
	        	if (title != null) {
	        		radio.setStatusText(title);
	        	}
	    	}
    	}
    }
}
