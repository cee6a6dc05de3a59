/*
 * Turns AudioService broadcasts into updates of the Radio116834 screen: the play and pause
 * buttons, seek bar, elapsed time, track title and list rows. The activity registers it in onStart
 * for the state, position, now-playing text, track-changed and error actions, and unregisters it
 * in onStop. Nothing is updated unless the activity's playlist matches the service's, so
 * broadcasts about another playlist are ignored.
 */
package com.brivitro.classic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio116834$AudioServiceReceiver extends BroadcastReceiver {
	final Radio116834 activity;

	public Radio116834$AudioServiceReceiver(Radio116834 activityRef) {
		this.activity = activityRef;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (activity.isPlaylistActive()) {
			if ("com.brivitro.classic.broadcast.STATE_CHANGED".equals(action)) {
				String stateText = intent.getStringExtra("com.brivitro.classic.extra.STATE");
				int playerType = intent.getIntExtra("com.brivitro.classic.extra.PLAYER_TYPE", 0);

				// The state extra must name a PlaybackState constant; valueOf throws on null or
				// any other string, and a constant without a case here changes nothing before the
				// rows are redrawn.
				switch (PlaybackState.valueOf(stateText)) {
				case Preparing :
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getTrackTitle());
					}

					activity.updatePlayPauseButtons(true);

					Radio116834.stopBlinking(activity);

					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}

					activity.setTimeText("0:00");
					break;
				case Stopped :
					Radio116834.resetSeekBar(activity);

					activity.updatePlayPauseButtons(false);

					Radio116834.stopBlinking(activity);

					// Clear status text (as in 'Now playing...') but keep the 'no track' text
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}

					break;
				case Playing :
					Radio116834.isLoggingEnabled();
					Radio116834.isSeekBarEnabled();

					activity.refreshPlaybackUi();

					activity.updatePlayPauseButtons(true);

					Radio116834.stopBlinking(activity);
					break;
				case Paused :
					activity.updatePlayPauseButtons(false);

					Radio116834.startBlinking(activity);
					break;
				default :
					break;
				}

				// Every state change, handled by a case or not, redraws the rows.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();

				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.brivitro.classic.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// Without a seek bar only the time text moves. A missing extra counts as
					// position 0.
					int toPosition = intent.getIntExtra("com.brivitro.classic.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(toPosition);
					activity.setTimeText(Radio116834.formatTime(toPosition));
				}
				else {
					Radio116834.isSeekBarEnabled();

					int toPosition = intent.getIntExtra("com.brivitro.classic.extra.SEEK_POSITION", 0);

					activity.setTimeText(Radio116834.formatTime(toPosition));
				}
			}
			else if ("com.brivitro.classic.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				Radio116834.isNowPlayingTextEnabled();

				String title = intent.getStringExtra("com.brivitro.classic.extra.NOW_PLAYING_TEXT");

				// Missing or empty text shows the no_track string. While the service is stopped,
				// other text becomes "" unless the title already shows no_track. Example: stopped,
				// title "Now playing A", text "B" gives ""; stopped with no_track shown and text
				// "B" gives "B".
				if ((title == null) || (title.length() == 0)) {
					title = activity.getString(R.string.no_track);
				}
				else if ((activity.audioService != null) && (activity.audioService.getState() == PlaybackState.Stopped)) {
					if ((activity.statusText != null) && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						// Clear status text (as in 'Now playing...') but keep the 'no track' text
						title = "";
					}
				}

				activity.setTrackTitle(title);
			}
			else if (!"com.brivitro.classic.broadcast.TRACK_CHANGED".equals(action)
					&& "com.brivitro.classic.broadcast.ERROR".equals(action)) {
				// TRACK_CHANGED matches no branch. ERROR puts its message in the title slot, and a
				// missing message leaves the title as it is.
				String message = intent.getStringExtra("com.brivitro.classic.extra.ERROR_MESSAGE");

				if (message != null) {
					activity.setTrackTitle(message);
				}
			}
		}
	}
}
