/*
 * Relays the audio service's broadcasts into the activity's player controls, but only while
 * isPlayingCurrentPlaylist says the service holds the activity's own playlist. State changes
 * switch the play and pause buttons, start or end the paused-time blink, reset the seek bar and
 * then redraw the list. Position changes move the seek bar and the time label. Now-playing text
 * and error messages reach the title through setTrackTitle, which also records statusText for
 * later comparison against the no_track string.
 */
package com.brivitro.classic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio116823$AudioServiceReceiver extends BroadcastReceiver{
	final Radio116823 activity;
	public Radio116823$AudioServiceReceiver(Radio116823 aActivity)
	{
		activity = aActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		// Broadcasts about some other playlist are skipped here, so they cannot overwrite this
		// screen's controls.
		if (activity.isPlayingCurrentPlaylist())
		{
			if ("com.brivitro.classic.broadcast.STATE_CHANGED".equals(action))
			{
				String stateStr = intent.getStringExtra("com.brivitro.classic.extra.STATE");
				intent.getIntExtra("com.brivitro.classic.extra.PLAYER_TYPE", 0);
				// valueOf throws IllegalArgumentException for an unknown name and
				// NullPointerException when the extra is absent, so the sender has to supply a
				// valid state name.
				PlaybackState newState = PlaybackState.valueOf(stateStr);
				switch (newState)
				{
					case Preparing:
						if (activity.audioService != null)
						{
							activity.setTrackTitle(activity.audioService.getTrackTitle());
						}
						Radio116823.showPlaying(activity, true);
						Radio116823.stopBlinking(activity);
						if (activity.seekBar != null)
						{
							activity.seekBar.setProgress(0);
						}
						Radio116823.showTime(activity, "0:00");
						break;
					// A stop blanks the title, unless statusText is null or already shows the
					// no_track string.
					case Stopped:
						Radio116823.resetProgress(activity);
						Radio116823.showPlaying(activity, false);
						Radio116823.stopBlinking(activity);
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
						{
							activity.setTrackTitle("");
						}
						break;
					case Playing:
						Radio116823.isArtworkEnabled();
						Radio116823.isProgressEnabled();
						activity.updateNowPlaying();
						Radio116823.showPlaying(activity, true);
						Radio116823.stopBlinking(activity);
						break;
					// Pause shows the play button and starts the time blink that stopBlinking ends
					// on the next Preparing, Stopped or Playing state.
					case Paused:
						Radio116823.showPlaying(activity, false);
						Radio116823.startBlinking(activity);
						break;
					default:
						break;
				}
				// The list is redrawn after every state broadcast so that its rows can pick up the
				// new state.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.brivitro.classic.broadcast.POSITION_CHANGED".equals(action))
			{
				if (activity.seekBar != null)
				{
					// The position extra defaults to 0 when it is absent, which moves the bar back
					// to the start.
					int seekPos = intent.getIntExtra("com.brivitro.classic.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPos);
					Radio116823.showTime(activity, Radio116823.formatTime(seekPos));
				}
				else
				{
					Radio116823.isProgressEnabled();
					int seekPos = intent.getIntExtra("com.brivitro.classic.extra.SEEK_POSITION", 0);
					Radio116823.showTime(activity, Radio116823.formatTime(seekPos));
				}
			}
			else if ("com.brivitro.classic.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				Radio116823.isNowPlayingTextEnabled();
				String text = intent.getStringExtra("com.brivitro.classic.extra.NOW_PLAYING_TEXT");
				// Non-empty text is replaced by "" while the service is stopped and the title
				// shows something other than no_track; empty or absent text becomes the no_track
				// string.
				if (text != null && text.length() != 0)
				{
					if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped
							&& activity.statusText != null
							&& !activity.statusText.equals(activity.getString(R.string.no_track)))
					{
						text = "";
					}
				}
				else
				{
					text = activity.getString(R.string.no_track);
				}
				activity.setTrackTitle(text);
			}
			else if (!"com.brivitro.classic.broadcast.TRACK_CHANGED".equals(action)
					&& "com.brivitro.classic.broadcast.ERROR".equals(action))
			{
				String mediaErrorMessage = intent.getStringExtra("com.brivitro.classic.extra.ERROR_MESSAGE");
				if (mediaErrorMessage != null)
				{
					activity.setTrackTitle(mediaErrorMessage);
				}
			}
		}
	}
}
