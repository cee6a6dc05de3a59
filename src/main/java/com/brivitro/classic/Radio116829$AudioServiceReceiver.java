/*
 * Turns playback broadcasts from the audio service into screen updates on the owning Radio116829
 * activity. It handles state changes, seek positions, now-playing text and errors. Every action is
 * ignored unless the service is playing the activity's own playlist. State changes set the
 * play/pause buttons, the time display, the seek bar and the title, and then redraw the list. The
 * receiver works only on fields and static helpers of the activity, so it depends on the
 * activity's view caches, which may be null.
 */
package com.brivitro.classic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio116829$AudioServiceReceiver extends BroadcastReceiver {

    /**
     * The activity whose views and fields this receiver updates, fixed at construction.
     */
    final Radio116829 activity;

    public Radio116829$AudioServiceReceiver(Radio116829 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // isPlayingPlaylist is false when the service is unbound, either playlist is null, or the
        // lists do not match, so any broadcast in those cases leaves the screen untouched.
        if (activity.isPlayingPlaylist()) {
            if ("com.brivitro.classic.broadcast.STATE_CHANGED".equals(action)) {
                // Enum.valueOf throws NullPointerException when the STATE extra is absent and
                // IllegalArgumentException when it names no PlaybackState constant.
                PlaybackState state = PlaybackState.valueOf(intent.getStringExtra("com.brivitro.classic.extra.STATE"));
                intent.getIntExtra("com.brivitro.classic.extra.PLAYER_TYPE", 0);

                switch (state) {
                    case Preparing:
                        // Preparing: the title comes from the service and the seek bar and time
                        // start from zero, for example "0:00", before any position broadcast
                        // arrives.
                        if (activity.audioService != null) activity.setTrackTitle(activity.audioService.getTrackTitle());
                        Radio116829.showPlayingButtons(activity, true);
                        Radio116829.stopTimeFade(activity);
                        if (activity.seekBar != null) activity.seekBar.setProgress(0);
                        Radio116829.showTime(activity, "0:00");
                        break;

                    case Playing:
                        Radio116829.showsAlbumArt();
                        Radio116829.showsSeekBar();
                        // updateProgress reads the service position and, while the service is
                        // playing, posts progressUpdater again one second later.
                        activity.updateProgress();
                        Radio116829.showPlayingButtons(activity, true);
                        Radio116829.stopTimeFade(activity);
                        break;

                    case Paused:
                        Radio116829.showPlayingButtons(activity, false);
                        // Paused: starts progressTimer, while Preparing, Playing and Stopped each
                        // stop it and make the time view visible again.
                        Radio116829.startTimeFade(activity);
                        break;

                    case Stopped:
                        Radio116829.resetProgress(activity);
                        Radio116829.showPlayingButtons(activity, false);
                        Radio116829.stopTimeFade(activity);
                        // The title is cleared only when it shows something other than the
                        // no_track text, so the "no track" message stays visible after a stop.
                        if (activity.statusText != null && ! activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;

                    default:
                        break;
                }

                // Redraws every row after any state change, including the default case, so each
                // row reflects the new playback state.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.brivitro.classic.broadcast.POSITION_CHANGED".equals(action)) {
                // seekBar is filled only by resetProgress and cleared in onStop, so when it is
                // null only the time text follows the position.
                if (activity.seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.brivitro.classic.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seekPosition);
                    Radio116829.showTime(activity, Radio116829.formatTime(seekPosition));
                } else {
                    Radio116829.showsSeekBar();
                    int seekPosition = intent.getIntExtra("com.brivitro.classic.extra.SEEK_POSITION", 0);
                    Radio116829.showTime(activity, Radio116829.formatTime(seekPosition));
                }
            } else if ("com.brivitro.classic.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                Radio116829.showsNowPlayingText();
                String text = intent.getStringExtra("com.brivitro.classic.extra.NOW_PLAYING_TEXT");
                // A missing or empty text falls back to no_track. A real text is replaced with ""
                // only when the service is stopped and the title is not already no_track. For
                // example, text "Song" after a stop with title "Song" gives "".
                if (text == null || text.length() == 0) {
                    text = activity.getString(R.string.no_track);
                } else if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped && activity.statusText != null) {
                    if (! activity.statusText.equals(activity.getString(R.string.no_track))) {
                        text = "";
                    }
                }
                activity.setTrackTitle(text);
            } else if ("com.brivitro.classic.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.brivitro.classic.broadcast.ERROR".equals(action)) {
                // A null error message leaves the current title in place.
                String err = intent.getStringExtra("com.brivitro.classic.extra.ERROR_MESSAGE");
                if (err != null) {
                    activity.setTrackTitle(err);
                }
            }
        }
    }
}
