/*
 * Turns playback broadcasts into updates of the Radio116812 screen: state changes, seek position,
 * now-playing text and error messages. The activity registers it in onStart and unregisters it in
 * onStop, and the constructor binds it to that activity. Every branch reads and writes
 * package-level fields of the activity (audioService, seekBar, statusText) and calls its helpers,
 * so it relies on those members being reachable. Nothing runs unless the activity's playlist is
 * the one the service is playing.
 */
package com.brivitro.classic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio116812$AudioServiceReceiver extends BroadcastReceiver
{

    final Radio116812 activity;

    public Radio116812$AudioServiceReceiver(Radio116812 activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        // The gate is true only when the service is bound and its playlist matches the activity's
        // playlist. Broadcasts about some other list therefore leave this screen untouched.
        boolean applies = activity.isPlayingFromPlaylist();
        if (applies)
        {
	        if ("com.brivitro.classic.broadcast.STATE_CHANGED".equals(action))
	        {
        		String state = intent.getStringExtra("com.brivitro.classic.extra.STATE");
        		int playerType = intent.getIntExtra("com.brivitro.classic.extra.PLAYER_TYPE", 0);
        		
        		// valueOf needs the STATE extra to hold an exact PlaybackState name. A missing
        		// extra or an unknown name throws instead of reaching the default branch.
        		switch (PlaybackState.valueOf(state))
        		{
					case Preparing:
					{
						if (activity.audioService != null)
						{
			                activity.setTrackTitle(activity.audioService.getTrackTitle());
						}
		                activity.updatePlayPauseButtons(true);
		                activity.stopBlinking();
	                    // make sure it's reset
	                    if (activity.seekBar != null)
	                    {
	                        activity.seekBar.setProgress(0);
	                    }
	                    activity.setTimeText("0:00");
					}
					break;
					case Stopped:
					{
						activity.resetProgress();
			            activity.updatePlayPauseButtons(false);
		                activity.stopBlinking();
		                
		                // The title is cleared only when it shows real text. A null status or the
		                // no_track placeholder is left as it is.
		                if ((activity.statusText != null) && 
		                    !activity.statusText.equals(activity.getString(R.string.no_track)))
		                {
		                	activity.setTrackTitle("");
		                }
					}
					break;
					case Playing:
					{
						activity.updateNowPlaying();
						activity.updatePlayPauseButtons(true);
		                activity.stopBlinking();
					}
					break;
					case Paused:
					{
						activity.updatePlayPauseButtons(false);
		                activity.startBlinking();
					}
					break;
					default:
						break;
        		}

                // Rows are redrawn after every state change so that each row reflects the new
                // playback state.
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
	        }
	        else
	        if ("com.brivitro.classic.broadcast.POSITION_CHANGED".equals(action))
	        {
	            // Both branches read the same SEEK_POSITION extra, defaulting to 0. When there is
	            // no seek bar, only the time text is updated.
	            if (activity.seekBar != null)
	            {
	                int seekPosition = intent.getIntExtra("com.brivitro.classic.extra.SEEK_POSITION", 0);
	                activity.seekBar.setProgress(seekPosition);
	            	activity.setTimeText(TimeFormatter.format(seekPosition));
                }
	            else
	            {
	                int seekPosition = intent.getIntExtra("com.brivitro.classic.extra.SEEK_POSITION", 0);
	            	activity.setTimeText(TimeFormatter.format(seekPosition));
	            }
	        }
	        else
	        if ("com.brivitro.classic.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
	        {
	        	String nowPlaying = intent.getStringExtra("com.brivitro.classic.extra.NOW_PLAYING_TEXT");
	        	// An absent or empty text becomes the no_track placeholder, so the title is never
	        	// left blank by this path.
	        	if ((nowPlaying == null) || (nowPlaying.length() == 0))
	            {
                	nowPlaying = activity.getString(R.string.no_track);
	            }
	        	else
	        	{
	        		// While the service is Stopped, a non-empty text still blanks the title if it
	        		// currently shows something other than the placeholder. For example, status
	        		// "Song" with state Stopped and text "Song" sets the title to "".
	        		if ((activity.audioService != null) && (activity.audioService.getState() == PlaybackState.Stopped))
	        		{
		                if ((activity.statusText != null) && 
		                    !activity.statusText.equals(activity.getString(R.string.no_track)))
		                {
			        		nowPlaying = "";
		                }
	        		}
	        	}
	        	
                activity.setTrackTitle(nowPlaying);
	        }
	        else
	        if ("com.brivitro.classic.broadcast.TRACK_CHANGED".equals(action))
	        {
	        	// nothing to update for a track change
	        }
	        else
	        if ("com.brivitro.classic.broadcast.ERROR".equals(action))
	        {
                String errorMessage = intent.getStringExtra("com.brivitro.classic.extra.ERROR_MESSAGE");
                // A broadcast without a message leaves the current title unchanged.
                if (errorMessage != null)
                {
                    activity.setTrackTitle(errorMessage);                    
                }
	        }
        }
    }
}
