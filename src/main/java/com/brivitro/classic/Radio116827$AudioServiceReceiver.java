/*
 * Turns playback broadcasts from the audio service into updates on the owning Radio116827 screen,
 * but only while that screen's playlist is the one the service is playing. A state change switches
 * the play and pause buttons, the blinking time, the seek bar and the title, then redraws the list
 * so the rows follow the new state. Position broadcasts move the seek bar and the time text, and
 * now-playing text and error broadcasts rewrite the title line. It works directly on the
 * activity's package-visible fields and null-checks each one, because the service or the views may
 * not be ready yet.
 */
package com.brivitro.classic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio116827$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The screen whose views and service reference every handled broadcast updates; it is set
     * once, at construction.
     */
    final Radio116827 activity;

    public Radio116827$AudioServiceReceiver(Radio116827 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts are dropped entirely when this screen's playlist does not match the
        // service's, so another playlist's playback never changes these controls.
        if(this.activity.isCurrentPlaylist()) {
            if("com.brivitro.classic.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.brivitro.classic.extra.STATE");
                intent.getIntExtra("com.brivitro.classic.extra.PLAYER_TYPE", 0);
                // valueOf throws IllegalArgumentException for an unknown state name and
                // NullPointerException when the STATE extra is missing, so senders must include a
                // valid state name.
                switch(PlaybackState.valueOf(state)) {
                // A new track is starting: show the service's title, show the pause button, stop
                // blinking and show 0:00 before any position arrives.
                case Preparing:
                    if(this.activity.audioService != null) {
                        this.activity.setTrackTitle(this.activity.audioService.getTrackTitle());
                    }

                    this.activity.updatePlayPause(true);
                    this.activity.stopBlinking();
                    if(this.activity.seekBar != null) {
                        this.activity.seekBar.setProgress(0);
                    }

                    this.activity.setTime("0:00");
                    break;
                // The title is cleared unless it already reads the no-track text, so that message
                // stays visible after stopping.
                case Stopped:
                    this.activity.resetProgress();
                    this.activity.updatePlayPause(false);
                    this.activity.stopBlinking();
                    if(this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                        this.activity.setTrackTitle("");
                    }
                    break;
                // updateNowPlaying re-reads the position and, while playing, schedules the
                // one-second progress updater.
                case Playing:
                    this.activity.updateNowPlaying();
                    this.activity.updatePlayPause(true);
                    this.activity.stopBlinking();
                    break;
                case Paused:
                    this.activity.updatePlayPause(false);
                    this.activity.startBlinking();
                    break;
                default:
                    break;
                }

                // Every handled state, and any other one, redraws the list so each row can show
                // the new playback state.
                BaseAdapter listAdapter = (BaseAdapter)this.activity.getListAdapter();
                if(listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            } else if("com.brivitro.classic.broadcast.POSITION_CHANGED".equals(action)) {
                // The position extra, 0 when absent, drives both the seek bar and the formatted
                // time; when the seek bar is not set only the time changes.
                if(this.activity.seekBar != null) {
                    int position = intent.getIntExtra("com.brivitro.classic.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(position);
                    this.activity.setTime(TimeFormatter.format(position));
                } else {
                    int position = intent.getIntExtra("com.brivitro.classic.extra.SEEK_POSITION", 0);
                    this.activity.setTime(TimeFormatter.format(position));
                }
            } else if("com.brivitro.classic.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlaying = intent.getStringExtra("com.brivitro.classic.extra.NOW_PLAYING_TEXT");
                // Non-empty text is blanked once the service has stopped, unless the title already
                // shows the no-track string; empty or missing text becomes the no-track string.
                if(nowPlaying != null && nowPlaying.length() != 0) {
                    if(this.activity.audioService != null && this.activity.audioService.getState() == PlaybackState.Stopped && this.activity.statusText != null
                            && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                        nowPlaying = "";
                    }
                } else {
                    nowPlaying = this.activity.getString(R.string.no_track);
                }

                this.activity.setTrackTitle(nowPlaying);
            } else if(!"com.brivitro.classic.broadcast.TRACK_CHANGED".equals(action)
                    && "com.brivitro.classic.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.brivitro.classic.extra.ERROR_MESSAGE");
                if(errorMessage != null) {
                    this.activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
