/*
 * Turns the audio service's broadcasts into screen updates on the activity it is given. State
 * changes switch the play and pause buttons, the seek bar, the time text and the progress timer.
 * Position broadcasts move the seek bar and the time, and now-playing and error broadcasts set the
 * title line. It writes straight into the activity's package-visible fields and calls its helpers.
 * It ignores every broadcast while the activity's playlist is not the one the service holds.
 */
package com.brivitro.classic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio116837$AudioServiceReceiver extends BroadcastReceiver {
    final Radio116837 activity;
    
    public Radio116837$AudioServiceReceiver(Radio116837 act) {
        activity = act;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // The action picks the branch below; TRACK_CHANGED is matched but its branch is empty, and
        // an action outside the five tested ones falls through every test.
        final String action = intent.getAction();
        
        // This gate covers all actions: isPlaylistActive is true only when the service's playlist
        // matches the activity's, so events about another playlist never touch this screen.
        if (activity.isPlaylistActive()) {
            if ("com.brivitro.classic.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.brivitro.classic.extra.STATE");
                intent.getIntExtra("com.brivitro.classic.extra.PLAYER_TYPE", 0);
                // A missing state extra, or a name that is no PlaybackState constant, ends
                // handling here, before the list adapter is notified.
                if (state == null) {
                    return;
                }
                PlaybackState playbackState;
                try {
                    playbackState = PlaybackState.valueOf(state);
                } catch (IllegalArgumentException e) {
                    return;
                }
                
                // Paused is the only state here that starts progressTimer. Preparing, Stopped and
                // Playing stop it and then set currentTimeView VISIBLE, and any other state only
                // redraws the list.
                switch (playbackState) {
                    case Preparing:
                        if (activity.audioService != null) {
                            // When a new track is preparing, the title is taken from the service
                            // at once, and the seek bar and time are treated as being at the
                            // start.
                            activity.setTrackTitle(activity.audioService.getTrackTitle());
                        }
                        activity.updatePlayPauseButtons(true);
                        if (activity.progressTimer != null && activity.currentTimeView != null) {
                            activity.progressTimer.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeText("0:00");
                        break;
                    case Stopped:
                        // The activity's onStop nulls seekBar, so it is looked up again here
                        // before being reset.
                        if (activity.seekBar == null) {
                            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeText("0:00");
                        
                        activity.updatePlayPauseButtons(false);
                        if (activity.progressTimer != null && activity.currentTimeView != null) {
                            activity.progressTimer.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        // Blanks the title unless it already shows the no_track text, so that
                        // placeholder survives a stop; a null statusText is left alone.
                        if (activity.statusText != null && ! activity.statusText.equals(
                                activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        if (activity.progressTimer != null) {
                            activity.progressTimer.start();
                        }
                        break;
                    case Playing:
                        // refreshPlaybackDisplay also posts the activity's positionUpdater while
                        // the service is playing, so the time keeps moving after this state.
                        activity.refreshPlaybackDisplay();
                        activity.updatePlayPauseButtons(true);
                        if (activity.progressTimer != null && activity.currentTimeView != null) {
                            activity.progressTimer.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;
                    default:
                        break;
                }
                
                // Runs once after any recognised state, so the rows are redrawn against the new
                // playback state.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                
            } else if ("com.brivitro.classic.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    // The same SEEK_POSITION value, default 0, sets both the seek bar progress and
                    // the formatted time; without a seek bar only the text changes.
                    final int position = intent.getIntExtra("com.brivitro.classic.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setTimeText(TimeFormatter.format(position));
                } else {
                    final int position = intent.getIntExtra("com.brivitro.classic.extra.SEEK_POSITION", 0);
                    activity.setTimeText(TimeFormatter.format(position));
                }
                
            } else if ("com.brivitro.classic.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String trackTitle = intent.getStringExtra("com.brivitro.classic.extra.NOW_PLAYING_TEXT");
                // An empty or missing text becomes the no_track string. A real text becomes ""
                // when the service is Stopped and the title shows anything but no_track. For
                // example, with statusText "Song A" and the service stopped, a new text "Song B"
                // leaves the title blank.
                if (trackTitle == null || trackTitle.length() == 0) {
                    trackTitle = activity.getString(R.string.no_track);
                } else if (activity.audioService != null
                        && activity.audioService.getState() == PlaybackState.Stopped) {
                    if (activity.statusText != null && ! activity.statusText.equals(
                            activity.getString(R.string.no_track))) {
                        trackTitle = "";
                    }
                }
                activity.setTrackTitle(trackTitle);
                
            } else if ("com.brivitro.classic.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.brivitro.classic.broadcast.ERROR".equals(action)) {
                final String errorMessage = intent.getStringExtra(
                        "com.brivitro.classic.extra.ERROR_MESSAGE");
                // A broadcast without a message leaves the current title unchanged.
                if (errorMessage != null) {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
