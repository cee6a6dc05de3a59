/*
 * Turns the audio service's broadcasts into updates of the owning activity's controls, but only
 * while the service plays that activity's playlist. A state change adjusts the seek bar, time
 * label, play/pause buttons, progress ticker and title for Stopped, Playing, Paused or Preparing,
 * then redraws the list. Position broadcasts move the seek bar and time, text broadcasts set the
 * title with a placeholder fallback, and error broadcasts show their message. It writes the
 * activity's package-visible fields directly and null-checks the views, since the activity looks
 * them up lazily and clears some of them in onStop.
 */
package com.brivitro.classic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio116824$AudioServiceReceiver extends BroadcastReceiver {
    final Radio116824 activity;

    public Radio116824$AudioServiceReceiver(Radio116824 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts are dropped unless the activity's playlist is the one the service plays, so
        // playback of another playlist leaves this screen untouched.
        if (this.activity.isPlayingThisPlaylist()) {
            if ("com.brivitro.classic.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.brivitro.classic.extra.STATE");
                intent.getIntExtra("com.brivitro.classic.extra.PLAYER_TYPE", 0);
                // A missing or unknown state name makes valueOf throw; states other than the four
                // handled fall to default and only redraw the list.
                switch(PlaybackState.valueOf(state)) {
                    case Stopped:
                        // Looked up again because the activity's onStop clears the seek bar field.
                        if (this.activity.seekBar == null) {
                            this.activity.seekBar = (SeekBar) this.activity.findViewById(R.id.seekbar);
                        }
                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }

                        this.activity.setTimeText("0:00");
                        this.activity.updateControls(false);
                        if (this.activity.progressTicker != null && this.activity.timeCurrentView != null) {
                            this.activity.progressTicker.stop();
                            // The time stays shown once the ticker stops.
                            this.activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }

                        // The title is blanked unless it already shows the no_track text, so that
                        // placeholder stays visible after a stop.
                        if (this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                            this.activity.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        this.activity.updateNowPlaying();
                        this.activity.updateControls(true);
                        if (this.activity.progressTicker != null && this.activity.timeCurrentView != null) {
                            this.activity.progressTicker.stop();
                            this.activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        break;
                    // Paused is the only state that starts the ticker; the other handled states
                    // stop it and force the time label visible so it is not left hidden.
                    case Paused:
                        this.activity.updateControls(false);
                        if (this.activity.progressTicker != null) {
                            this.activity.progressTicker.start();
                        }
                        break;
                    // Preparing shows the service's title at once and resets the seek bar and time
                    // to zero for the new track.
                    case Preparing:
                        if (this.activity.audioService != null) {
                            this.activity.setTrackTitle(this.activity.audioService.getTrackTitle());
                        }

                        this.activity.updateControls(true);
                        if (this.activity.progressTicker != null && this.activity.timeCurrentView != null) {
                            this.activity.progressTicker.stop();
                            this.activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }

                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }

                        this.activity.setTimeText("0:00");
                        break;
                    default:
                        break;
                }

                // Every state change redraws the list so the rows reflect the new playback state.
                BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                // The seek bar moves only when it is present, but the time label is updated either
                // way.
                if ("com.brivitro.classic.broadcast.POSITION_CHANGED".equals(action)) {
                    if (this.activity.seekBar != null) {
                        int position = intent.getIntExtra("com.brivitro.classic.extra.SEEK_POSITION", 0);
                        this.activity.seekBar.setProgress(position);
                        this.activity.setTimeText(TimeFormatter.format(position));
                    } else {
                        int position = intent.getIntExtra("com.brivitro.classic.extra.SEEK_POSITION", 0);
                        this.activity.setTimeText(TimeFormatter.format(position));
                    }
                } else if ("com.brivitro.classic.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    String nowPlayingText = intent.getStringExtra("com.brivitro.classic.extra.NOW_PLAYING_TEXT");
                    // Empty or null text falls back to no_track; non-empty text is blanked while
                    // the service is stopped and the title is not the placeholder, matching what
                    // the Stopped case does.
                    if (nowPlayingText == null || nowPlayingText.length() == 0) {
                        nowPlayingText = this.activity.getString(R.string.no_track);
                    } else {
                        if (this.activity.audioService != null && this.activity.audioService.getState() == PlaybackState.Stopped && (this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track)))) {
                            nowPlayingText = "";
                        }
                    }

                    this.activity.setTrackTitle(nowPlayingText);
                } else if (!"com.brivitro.classic.broadcast.TRACK_CHANGED".equals(action) && "com.brivitro.classic.broadcast.ERROR".equals(action)) {
                    String errorMessage = intent.getStringExtra("com.brivitro.classic.extra.ERROR_MESSAGE");
                    if (errorMessage != null) {
                        this.activity.setTrackTitle(errorMessage);
                    }
                }
            }
        }

    }
}
