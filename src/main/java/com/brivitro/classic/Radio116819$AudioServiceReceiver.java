/*
 * Turns playback broadcasts from the audio service into updates of the radio activity's controls,
 * time text, seek bar and title. Every action is ignored unless the service holds the activity's
 * own playlist, as isPlayingPlaylist decides. A state change sets the play and pause buttons, the
 * blink timer and the time for that state, then redraws the list. Position changes move the seek
 * bar and time text. Text and error actions replace the title through setTrackTitle.
 */
package com.brivitro.classic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio116819$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * The activity whose package-private fields and methods each branch updates; set once in the
	 * constructor.
	 */
	final Radio116819 activity;

	
	public Radio116819$AudioServiceReceiver(final Radio116819 radio) {
		super();
		activity = radio;
	}
	
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action;
		BaseAdapter adapter;

		action = intent.getAction();
		if (activity.isPlayingPlaylist()) {
			if ("com.brivitro.classic.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.brivitro.classic.extra.STATE");
				intent.getIntExtra("com.brivitro.classic.extra.PLAYER_TYPE", 0);
				// valueOf throws on a null or unknown name, so the STATE extra has to carry a
				// PlaybackState name.
				switch (PlaybackState.valueOf(state)) {
					case Preparing:
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getTrackTitle());
						}
						activity.updatePlayPauseButtons(true);
						// Stopping refreshTimer ends the paused blink, and forcing VISIBLE makes
						// sure the time is shown whatever the blink left behind.
						if (activity.refreshTimer != null && activity.currentTimeView != null) {
							activity.refreshTimer.stop();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setTimeText("0:00");
						break;
					case Stopped:
						// onStop clears seekBar, so it is looked up again here before being reset.
						if (activity.seekBar == null) {
							activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
						}
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setTimeText("0:00");
						activity.updatePlayPauseButtons(false);
						if (activity.refreshTimer != null && activity.currentTimeView != null) {
							activity.refreshTimer.stop();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
						// The title is blanked only when it holds real text; a null title or one
						// that already equals no_track is left as it is.
						if (activity.statusText == null || activity.statusText.equals(activity.getString(R.string.no_track))) {
							break;
						}
						activity.setTrackTitle("");
						break;
					case Playing:
						activity.refreshPlaybackUi();
						activity.updatePlayPauseButtons(true);
						if (activity.refreshTimer != null && activity.currentTimeView != null) {
							activity.refreshTimer.stop();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
						break;
					case Paused:
						activity.updatePlayPauseButtons(false);
						// The time blinks only while paused: refreshTimer runs Radio116819BlinkRunnable.
						if (activity.refreshTimer != null) {
							activity.refreshTimer.start();
						}
						break;
					default:
						break;
				}
				// The list is redrawn after every state, including ones the switch ignores.
				adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.brivitro.classic.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// The position defaults to 0 and goes to the seek bar when one exists, and
					// always through TimeFormatter to the time text.
					int position = intent.getIntExtra("com.brivitro.classic.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setTimeText(TimeFormatter.format(position));
				} else {
					int position = intent.getIntExtra("com.brivitro.classic.extra.SEEK_POSITION", 0);
					activity.setTimeText(TimeFormatter.format(position));
				}
			} else if ("com.brivitro.classic.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText = intent.getStringExtra("com.brivitro.classic.extra.NOW_PLAYING_TEXT");
				// Empty text becomes no_track. Otherwise, if the service is stopped and the
				// current title is real text, the new text is replaced by an empty string, so a
				// stopped player shows a blank title.
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = activity.getString(R.string.no_track);
				} else if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped) {
					if (!(activity.statusText == null || activity.statusText.equals(activity.getString(R.string.no_track)))) {
						nowPlayingText = "";
					}
				}
				activity.setTrackTitle(nowPlayingText);
			} else if ("com.brivitro.classic.broadcast.TRACK_CHANGED".equals(action)) {
				// Nothing to do
			} else if ("com.brivitro.classic.broadcast.ERROR".equals(action)) {
				// A missing message leaves the title unchanged.
				String errorMessage = intent.getStringExtra("com.brivitro.classic.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
