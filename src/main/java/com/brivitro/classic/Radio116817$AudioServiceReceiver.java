/*
 * Turns playback broadcasts from the audio service into updates of the radio activity's play and
 * pause buttons, seek bar, elapsed time and track title, writing straight into the activity's
 * package-visible fields. onStop can null those fields, so each view is null-checked or looked up
 * again. Only the Paused state starts the progress timer, and every state change redraws the list
 * rows.
 */
package com.brivitro.classic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio116817$AudioServiceReceiver extends BroadcastReceiver {
	final Radio116817 activity;

	public Radio116817$AudioServiceReceiver(Radio116817 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// isPlaylistActive is false when the service or the playlist is missing, or when the
		// service holds a different playlist, so all five registered actions are dropped then.
		if(this.activity.isPlaylistActive()) {
			if("com.brivitro.classic.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.brivitro.classic.extra.STATE");
				intent.getIntExtra("com.brivitro.classic.extra.PLAYER_TYPE", 0);
				// Enum.valueOf throws for a null or unknown name, so the state extra must be one
				// of the PlaybackState constant names.
				switch(PlaybackState.valueOf(state)) {
				case Preparing:
					if(activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getTrackTitle());
					}

					// Preparing counts as playing, so the pause button shows while the track
					// loads.
					activity.updatePlayPauseButtons(true);
					if(activity.progressTimer != null && activity.timeCurrentView != null) {
						activity.progressTimer.stop();
						activity.timeCurrentView.setVisibility(View.VISIBLE);
					}

					if(activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}

					activity.setTimeText("0:00");
					break;
				case Stopped:
					// onStop clears seekBar, and this is where it is found again, so later
					// POSITION_CHANGED broadcasts can move it.
					if(activity.seekBar == null) {
						activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
					}

					if(activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}

					activity.setTimeText("0:00");
					activity.updatePlayPauseButtons(false);
					if(activity.progressTimer != null && activity.timeCurrentView != null) {
						activity.progressTimer.stop();
						activity.timeCurrentView.setVisibility(View.VISIBLE);
					}

					// statusText holds the last title given to setTrackTitle; it is blanked unless
					// it already reads as the no-track text.
					if(activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				case Playing:
					activity.refreshPlaybackUi();
					activity.updatePlayPauseButtons(true);
					if(activity.progressTimer != null && activity.timeCurrentView != null) {
						activity.progressTimer.stop();
						activity.timeCurrentView.setVisibility(View.VISIBLE);
					}
					break;
				// Only the paused state starts the blink timer. The other states stop it and
				// show the time.
				case Paused:
					activity.updatePlayPauseButtons(false);
					if(activity.progressTimer != null) {
						activity.progressTimer.start();
					}
				}

				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if(adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				int position;
				// Both branches show the same time text; the seek bar only moves once it has been
				// found.
				if("com.brivitro.classic.broadcast.POSITION_CHANGED".equals(action)) {
					if(activity.seekBar != null) {
						position = intent.getIntExtra("com.brivitro.classic.extra.SEEK_POSITION", 0);
						activity.seekBar.setProgress(position);
						activity.setTimeText(TimeFormatter.format(position));
					} else {
						position = intent.getIntExtra("com.brivitro.classic.extra.SEEK_POSITION", 0);
						activity.setTimeText(TimeFormatter.format(position));
					}
				} else if("com.brivitro.classic.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					String nowPlayingText = intent.getStringExtra("com.brivitro.classic.extra.NOW_PLAYING_TEXT");
					// Empty or missing text becomes the no-track string; real text is blanked when
					// the service has stopped and the title isn't already the no-track string.
					if(nowPlayingText != null && nowPlayingText.length() != 0) {
						if(activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
							nowPlayingText = "";
						}
					} else {
						nowPlayingText = activity.getString(R.string.no_track);
					}

					activity.setTrackTitle(nowPlayingText);
				} else if(!"com.brivitro.classic.broadcast.TRACK_CHANGED".equals(action)) {
					if("com.brivitro.classic.broadcast.ERROR".equals(action)) {
						String errorMessage = intent.getStringExtra("com.brivitro.classic.extra.ERROR_MESSAGE");
						if(errorMessage != null) {
							activity.setTrackTitle(errorMessage);
						}
					}
				}
			}
		}

	}
}
