/*
 * Turns playback broadcasts from the audio service into updates on the owning activity's screen,
 * and acts only while the activity's playlist matches the one the service holds. A state change
 * updates the title, the play/pause buttons, the time blinking and the seek bar, then redraws the
 * list. Position, now-playing text and error broadcasts update the seek bar, the time or the
 * title. All work goes through the activity's package-visible fields and methods. The activity
 * creates this receiver and registers it in onStart.
 */
package com.brivitro.classic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/** Handle messages from the {@link AudioService}. */
public class Radio116815$AudioServiceReceiver extends BroadcastReceiver {
		
	final Radio116815 activity;
			
	/**
	 * Keeps the activity whose views and service reference are updated; the receiver holds no
	 * other state.
	 */
	public Radio116815$AudioServiceReceiver(Radio116815 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		
		// Requires a bound service whose playlist matches the activity's, so events for another
		// playlist leave this screen unchanged.
		if (activity.isPlayingPlaylist()) {
			if ("com.brivitro.classic.broadcast.STATE_CHANGED".equals(action)) {
				final String stateName = intent.getStringExtra("com.brivitro.classic.extra.STATE");
				intent.getIntExtra("com.brivitro.classic.extra.PLAYER_TYPE", 0);
				   
				// PlaybackState.valueOf throws if the STATE extra is missing or is not the exact
				// name of a constant.
				switch (PlaybackState.valueOf(stateName)) {
				case Preparing:
					// Update UI
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getTrackTitle());
					}
					activity.updatePlayPauseButtons(true);
					activity.stopTimeBlink();
					
		    		// The seek bar may not have been looked up yet; the time text is reset either
		    		// way.
		    		if (activity.seekBar != null) {
		    			activity.seekBar.setProgress(0);
		    		}
		    		activity.setTimeText("0:00");
		    		
					break;
				case Stopped:
					activity.resetProgress();
					
					// Update UI
					activity.updatePlayPauseButtons(false);
					activity.stopTimeBlink();
			    	// After a stop the title is blanked, unless it already shows the no-track
			    	// text, which is kept.
			    	if (activity.statusText != null && 
			    			!activity.statusText.equals(activity.getString(R.string.no_track))) {
			    		activity.setTrackTitle("");
			    	}
					break;
				case Playing:
					// Update UI
					activity.updateNowPlaying();
					activity.updatePlayPauseButtons(true);
					activity.stopTimeBlink();
					break;
				case Paused:
					activity.updatePlayPauseButtons(false);
					
					// Blink the time while paused.
					activity.startTimeBlink();
					break;
				default:
					break;
				}
				// Trigger a list view redraw.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				// Runs after every state branch, so the list rows are redrawn against the new
				// state.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.brivitro.classic.broadcast.POSITION_CHANGED".equals(action)) {
	    		if (activity.seekBar != null) {
	    			int position = intent.getIntExtra("com.brivitro.classic.extra.SEEK_POSITION", 0);
	    			activity.seekBar.setProgress(position);
	    			activity.setTimeText(TimeFormatter.format(position));
	    		} else {
	    			// With no seek bar, the formatted position still updates the time text.
	    			int position = intent.getIntExtra("com.brivitro.classic.extra.SEEK_POSITION", 0);
	    			activity.setTimeText(TimeFormatter.format(position));
	    		}
			} else if ("com.brivitro.classic.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String trackTitle = intent.getStringExtra("com.brivitro.classic.extra.NOW_PLAYING_TEXT");
				// A missing or empty text falls back to the no-track string. When the service is
				// stopped and the title is not already the no-track text, the title is blanked
				// instead of showing the new text.
				if (trackTitle == null || trackTitle.length() == 0) {
					trackTitle = activity.getString(R.string.no_track);
				} else if (activity.audioService != null && 
						activity.audioService.getState() == PlaybackState.Stopped &&
						activity.statusText != null && 
						!activity.statusText.equals(activity.getString(R.string.no_track))) {
		    		trackTitle = "";
				}
				activity.setTrackTitle(trackTitle);
			} else if ("com.brivitro.classic.broadcast.TRACK_CHANGED".equals(action)) {
				// Nothing to do.
			} else if ("com.brivitro.classic.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.brivitro.classic.extra.ERROR_MESSAGE");
				// A broadcast without a message leaves the current title as it is.
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}	    			
			}
		}
	}
}
