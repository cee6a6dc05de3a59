/*
 * Reacts to the audio service's broadcasts for the activity, but only while the service is playing
 * the activity's own playlist. State changes switch the play and pause buttons, the blinking
 * paused time and the seek bar, then redraw the list. Position changes move the seek bar and time
 * text. Text changes and errors replace the track title. The activity registers this receiver in
 * onStart and unregisters it in onStop.
 */
package com.brivitro.classic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

public class Radio116818$AudioServiceReceiver extends BroadcastReceiver {

	final Radio116818 activity;

	public Radio116818$AudioServiceReceiver(Radio116818 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		boolean ours = false;
		if (activity.isPlayingPlaylist()) {
			ours = true;
		}
		// Everything below applies only while isPlayingPlaylist holds, so broadcasts about another
		// playlist are ignored.
		if (ours) {
			if ("com.brivitro.classic.broadcast.STATE_CHANGED".equals(action)) {
				String stateString = intent
						.getStringExtra("com.brivitro.classic.extra.STATE");
				int playerType = intent
						.getIntExtra(
								"com.brivitro.classic.extra.PLAYER_TYPE",
								0);
				switch (PlaybackState
						.valueOf(stateString)) {
				// A track is loading: the title comes from the service, the playing state shows,
				// the blink stops, and the seek bar and time go back to zero.
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getTrackTitle());
					}
					Radio116818.showPlayState(activity, true);
					Radio116818.stopTimeBlink(activity);
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					Radio116818.showTime(activity, "0:00");
					break;
				case Playing:
					// updateNowPlayingUi also schedules the one-second elapsed-time update.
					activity.updateNowPlayingUi();
					Radio116818.showPlayState(activity, true);
					Radio116818.stopTimeBlink(activity);
					break;
				// Paused is the only state that starts the blinking time; the other states stop
				// it.
				case Paused:
					Radio116818.showPlayState(activity, false);
					Radio116818.startTimeBlink(activity);
					break;
				case Stopped:
					Radio116818.resetProgress(activity);
					Radio116818.showPlayState(activity, false);
					Radio116818.stopTimeBlink(activity);
					// Clears the title unless it already reads no_track. Example: a title of Song
					// becomes empty, while a no_track title stays.
					if (activity.statusText != null && !activity.statusText
							.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				default:
					break;
				}
				// The list is redrawn after every state change so its rows reflect the new state.
				ListAdapter adapter = activity.getListAdapter();
				if (adapter != null) {
					BaseAdapter baseAdapter = (BaseAdapter) adapter;
					baseAdapter.notifyDataSetChanged();
				}
			} else if ("com.brivitro.classic.broadcast.POSITION_CHANGED"
					.equals(action)) {
				// Without a seek bar, only the time text moves.
				if (activity.seekBar != null) {
					final int seekValue = intent
							.getIntExtra(
									"com.brivitro.classic.extra.SEEK_POSITION",
									0);
					activity.seekBar.setProgress(seekValue);
					final String progressText = TimeFormatter
							.format(seekValue);
					Radio116818.showTime(activity, progressText);
				} else {
					final int seekValue = intent
							.getIntExtra(
									"com.brivitro.classic.extra.SEEK_POSITION",
									0);
					final String progressText = TimeFormatter
							.format(seekValue);
					Radio116818.showTime(activity, progressText);
				}
			} else if ("com.brivitro.classic.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
				String nowPlayingText = intent
						.getStringExtra("com.brivitro.classic.extra.NOW_PLAYING_TEXT");
				// Missing or empty text shows no_track. Non-empty text becomes an empty title when
				// the service is stopped and the title does not already read no_track.
				if (nowPlayingText != null
						&& nowPlayingText.length() != 0) {
					if (activity.audioService != null) {
						PlaybackState state = activity.audioService
								.getState();
						if (state == PlaybackState.Stopped && activity.statusText != null
								&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
							nowPlayingText = "";
						}
					}
				} else {
					nowPlayingText = activity
							.getString(R.string.no_track);
				}
				activity.setTrackTitle(nowPlayingText);
			} else if ("com.brivitro.classic.broadcast.TRACK_CHANGED"
					.equals(action)) {
				
			} else if ("com.brivitro.classic.broadcast.ERROR".equals(action)) {
				final String msg = intent
						.getStringExtra("com.brivitro.classic.extra.ERROR_MESSAGE");
				// A null message leaves the title unchanged.
				if (msg != null) {
					activity.setTrackTitle(msg);
				}
			}
		}
	}

}
