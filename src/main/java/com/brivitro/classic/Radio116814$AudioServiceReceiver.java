/*
 * Turns playback-service broadcasts into updates of the activity's title, play/pause buttons, seek
 * bar and time display. Each broadcast is acted on only while isServicePlayingPlaylist reports
 * that the service holds a playlist matching the activity's own. State changes choose which button
 * shows and start or stop the blinking time, position changes reformat the time, and now-playing
 * text changes set the title. The receiver keeps the activity given to its constructor and reads
 * its audioService, seekBar and statusText fields directly, so it must only run while that
 * activity is registered in onStart.
 */
package com.brivitro.classic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio116814$AudioServiceReceiver extends BroadcastReceiver {

	final Radio116814 activity;

	public Radio116814$AudioServiceReceiver(Radio116814 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();

		// Broadcasts about some other playlist are dropped, so a different list playing in the
		// service never overwrites this screen.
		if (activity.isServicePlayingPlaylist()) {
			if ("com.brivitro.classic.broadcast.STATE_CHANGED".equals(action)) {
				final String stateStr = intent.getStringExtra("com.brivitro.classic.extra.STATE");
				intent.getIntExtra("com.brivitro.classic.extra.PLAYER_TYPE", 0);

				// valueOf throws when the STATE extra is missing or names no PlaybackState
				// constant, so the sender must always include a valid state name.
				final PlaybackState state = PlaybackState.valueOf(stateStr);
				switch (state) {
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getTrackTitle());
					}

					Radio116814.setPlayPauseVisibility(activity, true);
					Radio116814.stopBlinking(activity);
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					Radio116814.showTime(activity, "0:00");
					break;
				case Stopped:
					Radio116814.resetProgress(activity);
					Radio116814.setPlayPauseVisibility(activity, false);
					Radio116814.stopBlinking(activity);
					// The title is blanked only when something other than the no_track text is
					// showing; a null statusText leaves the title untouched.
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				case Playing:
					Radio116814.usesSeekBar();
					Radio116814.showsElapsedTime();
					activity.updateNowPlaying();

					Radio116814.setPlayPauseVisibility(activity, true);
					Radio116814.stopBlinking(activity);
					break;
				case Paused:
					Radio116814.setPlayPauseVisibility(activity, false);
					Radio116814.startBlinking(activity);
					break;
				default:
					break;
				}

				// The list is redrawn after every state broadcast, whichever case ran above,
				// including the empty default.
				final BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.brivitro.classic.broadcast.POSITION_CHANGED".equals(action)) {
				// With a seek bar the position moves it and is shown as text; without one only the
				// time text is updated from the same extra.
				if (activity.seekBar != null) {
					final int seekPosition = intent.getIntExtra("com.brivitro.classic.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);
					Radio116814.showTime(activity, Radio116814.formatPosition(seekPosition));
				} else {
					Radio116814.showsElapsedTime();
					final int temp = intent.getIntExtra("com.brivitro.classic.extra.SEEK_POSITION", 0);
					Radio116814.showTime(activity, Radio116814.formatPosition(temp));
				}
			} else if ("com.brivitro.classic.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				Radio116814.showsNowPlayingText();
				String newText = intent.getStringExtra("com.brivitro.classic.extra.NOW_PLAYING_TEXT");
				// A missing or empty text falls back to the no_track string. A non-empty text is
				// replaced by an empty title while the service is stopped, unless the title is
				// already null or no_track.
				if (newText == null || newText.length() == 0) {
					newText = activity.getString(R.string.no_track);
				} else {
					if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped &&
							!(activity.statusText == null || activity.statusText.equals(activity.getString(R.string.no_track)))) {
						newText = "";
					}
				}
				activity.setTrackTitle(newText);
			} else if ("com.brivitro.classic.broadcast.TRACK_CHANGED".equals(action)) {
				// Nothing to do for a track change.
			} else if ("com.brivitro.classic.broadcast.ERROR".equals(action)) {
				final String errorMessage = intent.getStringExtra("com.brivitro.classic.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
