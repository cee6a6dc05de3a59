/*
 * Turns the audio service's broadcasts into updates of the owning activity's views, but only while
 * the activity's playlist matches the one the service is playing. State changes decide which of
 * play and pause is shown, reset or keep the seek bar and time text, and start or stop the
 * blinking of the time. Position broadcasts move the seek bar and the time. Now-playing text and
 * error broadcasts set the track title. After any state broadcast that parses, the list adapter is
 * told to redraw.
 */
package com.brivitro.classic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Reflects playback state, position, now-playing text and errors broadcast by the
 * audio service on the UI.
 */
public class Radio116831$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The activity whose fields and views every branch reads and writes.
     */
    final Radio116831 activity;

    public Radio116831$AudioServiceReceiver(Radio116831 activity) {
        super();

        this.activity = activity;
    }

    /**
     * Maps the broadcast's state name to the enum. A null name, or a name with no matching
     * constant, gives null, so the caller ignores the broadcast instead of letting valueOf's
     * IllegalArgumentException escape onReceive.
     */
    private static PlaybackState parseState(String name) {
        if (name == null) {
            return null;
        }
        try {
            return PlaybackState.valueOf(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Every action is dropped unless the activity's playlist matches the service's, so
        // playback of some other playlist never moves these controls.
        if (activity.isPlayingPlaylist()) {
            if ("com.brivitro.classic.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.brivitro.classic.extra.STATE");
                intent.getIntExtra("com.brivitro.classic.extra.PLAYER_TYPE", 0);

                PlaybackState state = parseState(stateName);
                if (state == null) {
                    return;
                }

                // Playing, Stopped and Preparing each stop the ticker and force the time view
                // visible, so the time is never left hidden mid-blink. Only Paused starts the
                // ticker.
                switch (state) {
                    case Playing:
                        activity.refreshPlaybackUi();
                        activity.updateControlVisibility(true);

                        if (activity.progressTicker != null && activity.timeCurrentView != null) {
                            activity.progressTicker.stop();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        break;

                    case Stopped:
                        // The seek bar is looked up again here because onStop clears the field.
                        // The other branches use it only if it is already set.
                        if (activity.seekBar == null) {
                            activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
                        }

                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeText("0:00");
                        activity.updateControlVisibility(false);

                        if (activity.progressTicker != null && activity.timeCurrentView != null) {
                            activity.progressTicker.stop();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }

                        // The title is cleared only when it is not already the no-track text, so a
                        // no-track message stays on screen after stopping.
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;

                    // Shows the title of the track being prepared and rewinds the seek bar and the
                    // time to 0:00 before playback begins.
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getTrackTitle());
                        }
                        activity.updateControlVisibility(true);

                        if (activity.progressTicker != null && activity.timeCurrentView != null) {
                            activity.progressTicker.stop();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }

                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeText("0:00");
                        break;

                    case Paused:
                        activity.updateControlVisibility(false);
                        if (activity.progressTicker != null) {
                            activity.progressTicker.start();
                        }
                        break;

                    default:
                        break;
                }

                // Reached for every parsed state, including the default case, so the rows can show
                // the new playback state.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.brivitro.classic.broadcast.POSITION_CHANGED".equals(action)) {
                // Both branches set the time from SEEK_POSITION, which is 0 when the extra is
                // absent. The seek bar moves only if it has already been found.
                if (activity.seekBar != null) {
                    int duration = intent.getIntExtra("com.brivitro.classic.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(duration);
                    String time = TimeFormatter.format(duration);
                    activity.setTimeText(time);
                } else {
                    int duration = intent.getIntExtra("com.brivitro.classic.extra.SEEK_POSITION", 0);
                    String time = TimeFormatter.format(duration);
                    activity.setTimeText(time);
                }
            } else if ("com.brivitro.classic.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.brivitro.classic.extra.NOW_PLAYING_TEXT");
                // Missing or empty text shows the no-track string. When the service is Stopped and
                // some title other than no-track is showing, the title is blanked instead of
                // taking the new text.
                if (text == null || text.length() == 0) {
                    text = activity.getString(R.string.no_track);
                } else if (activity.audioService != null &&
                    (activity.audioService.getState() == PlaybackState.Stopped)) {
                    if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        text = "";
                    }
                }

                activity.setTrackTitle(text);
            } else if ("com.brivitro.classic.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.brivitro.classic.broadcast.ERROR".equals(action)) {
                // A broadcast without a message leaves the current title as it is.
                String message = intent.getStringExtra("com.brivitro.classic.extra.ERROR_MESSAGE");
                if (message != null) {
                    activity.setTrackTitle(message);
                }
            }
        }
    }
}
