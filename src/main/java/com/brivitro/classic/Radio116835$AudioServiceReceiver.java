/*
 * Turns the playback service's broadcasts into updates on the activity's controls, but only while
 * the service is playing the activity's own list. State changes swap the play and pause buttons,
 * start or stop the blinking time and redraw the list. Position changes move the seek bar and the
 * time text. Now-playing text and error messages go to the title line through setTrackTitle.
 */
package com.brivitro.classic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio116835$AudioServiceReceiver extends BroadcastReceiver {
	final Radio116835 radio;

	public Radio116835$AudioServiceReceiver(Radio116835 radio) {
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// Broadcasts about some other list are ignored, so this screen never shows another list's
		// state or progress.
		if (radio.isServicePlayingThisList()) {
			if ("com.brivitro.classic.broadcast.STATE_CHANGED"
			        .equals(action)) {
				// A missing STATE extra gives null, and PlaybackState.valueOf then throws, as it
				// does for any name that is not a constant.
				String state = intent.getStringExtra("com.brivitro.classic.extra.STATE");
				int playerType = intent.getIntExtra(
				        "com.brivitro.classic.extra.PLAYER_TYPE", 0);
				switch (PlaybackState.valueOf(state)) {
				case Playing:
					radio.updateNowPlayingUi();
					radio.updatePlayPauseButtons(true);
					radio.stopTimeBlinking();
					break;

				// Preparing resets the seek bar and time to 0:00 and shows the service's title;
				// the pause button appears even before audio starts.
				case Preparing:
					if (radio.audioService != null) {
						radio.setTrackTitle(radio.audioService
						        .getTrackTitle());
					}
					radio.updatePlayPauseButtons(true);
					radio.stopTimeBlinking();
					if (radio.seekBar != null) {
						radio.seekBar.setProgress(0);
					}
					radio.setCurrentTimeText("0:00");
					break;

				case Paused:
					radio.updatePlayPauseButtons(false);
					radio.startTimeBlinking();
					break;

				case Stopped:
					radio.resetSeekAndTime();
					radio.updatePlayPauseButtons(false);
					radio.stopTimeBlinking();
					// On stop the title is blanked unless it already reads the no-track text, so
					// that message stays visible.
					if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
						radio.setTrackTitle("");
					}
					break;

				default:
					break;
				}
				
				// The list redraws after every state change so the row indicators follow the
				// service.
				BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.brivitro.classic.broadcast.POSITION_CHANGED".equals(action)) {
				// Without a seek bar only the time text is updated, from the same SEEK_POSITION
				// extra.
				if (radio.seekBar != null) {
					int position = intent
					        .getIntExtra("com.brivitro.classic.extra.SEEK_POSITION", 0);
					radio.seekBar.setProgress(position);

					radio.setCurrentTimeText(TimeFormatter.format(position));
				} else {
					int position = intent
					        .getIntExtra("com.brivitro.classic.extra.SEEK_POSITION", 0);
					radio.setCurrentTimeText(TimeFormatter.format(position));
				}
			} else if ("com.brivitro.classic.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent
				        .getStringExtra("com.brivitro.classic.extra.NOW_PLAYING_TEXT");
				// Empty text shows the no-track string; real text becomes an empty title while the
				// service is stopped, unless the title already reads no-track.
				if (text == null || text.length() == 0) {
					text = radio.getString(R.string.no_track);
				} else {
					if (radio.audioService != null
					        && radio.audioService.getState() == PlaybackState.Stopped
					        && radio.statusText != null
					        && !radio.statusText.equals(radio.getString(R.string.no_track))) {
						text = "";
					}
				}

				radio.setTrackTitle(text);
			} else if (!"com.brivitro.classic.broadcast.TRACK_CHANGED".equals(action)
			        && "com.brivitro.classic.broadcast.ERROR".equals(action)) {
				// TRACK_CHANGED is in the filter registered by the activity but has no effect
				// here; only ERROR carrying a message changes the title.
				String message = intent
				        .getStringExtra("com.brivitro.classic.extra.ERROR_MESSAGE");

				if (message != null) {
					radio.setTrackTitle(message);
				}
			}
		}
	}
}
