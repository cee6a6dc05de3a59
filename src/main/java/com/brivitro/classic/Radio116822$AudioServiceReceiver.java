/*
 * Turns the audio service's playback broadcasts into updates of the activity's track title, play
 * and pause buttons, seek bar, time display and list rows. The activity registers it in onStart
 * and unregisters it in onStop. Every broadcast is dropped unless isPlaylistActive confirms that
 * the service is playing this activity's own playlist. A state change is parsed into a
 * PlaybackState and handled per state, while position, now-playing text and error broadcasts each
 * update a single view.
 */
package com.brivitro.classic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio116822$AudioServiceReceiver extends BroadcastReceiver {
        /**
         * Activity whose fields and views this receiver reads and changes; set once in the
         * constructor.
         */
        final Radio116822 activity;

        public Radio116822$AudioServiceReceiver(Radio116822 activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // With no bound service, or with the service on another playlist, the broadcast
            // belongs to some other screen and must not touch this one.
            if (activity.isPlaylistActive()) {
                if ("com.brivitro.classic.broadcast.STATE_CHANGED".equals(action)) {
                    String stateName = intent.getStringExtra("com.brivitro.classic.extra.STATE");
                    intent.getIntExtra("com.brivitro.classic.extra.PLAYER_TYPE", 0);
                    // A missing state extra gives null, and valueOf then throws, as it does for
                    // any name that is not a PlaybackState constant, so the sender must always
                    // include a valid state name.
                    PlaybackState playbackState = PlaybackState.valueOf(stateName);

                    switch (playbackState) {
                        // Preparing shows the new title, switches to the pause button before sound
                        // starts, and resets the seek bar and the time text to 0:00.
                        case Preparing:
                            if (activity.audioService != null) {
                                activity.setTrackTitle(activity.audioService.getTrackTitle());
                            }

                            Radio116822.setPlaying(activity, true);
                            Radio116822.stopTimeBlinking(activity);

                            if (activity.seekBar != null) {
                                activity.seekBar.setProgress(0);
                            }

                            Radio116822.showTime(activity, "0:00");
                            break;

                        case Stopped:
                            Radio116822.resetProgress(activity);
                            Radio116822.setPlaying(activity, false);
                            Radio116822.stopTimeBlinking(activity);

                            // The title is cleared only when it is not already the no-track
                            // placeholder, so a stopped player keeps that text on screen.
                            if ((activity.statusText != null)
                                    && (!activity.statusText.equals(activity.getString(R.string.no_track)))) {
                                activity.setTrackTitle("");
                            }
                            break;

                        // Playing lets refreshPlaybackUi set the time and buttons from the
                        // service, which also schedules the position ticker, then stops any pause
                        // blinking.
                        case Playing:
                            Radio116822.isSeekBarEnabled();
                            Radio116822.isTimeDisplayEnabled();
                            activity.refreshPlaybackUi();
                            Radio116822.setPlaying(activity, true);
                            Radio116822.stopTimeBlinking(activity);
                            break;

                        case Paused:
                            // Paused shows the play button and starts the time blinking, which
                            // lasts until a later Preparing, Stopped or Playing state stops it.
                            Radio116822.setPlaying(activity, false);
                            Radio116822.startTimeBlinking(activity);
                            break;

                        default:
                            break;
                    }

                    // The rows are redrawn after any state change, including ones the switch
                    // ignores.
                    BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if ("com.brivitro.classic.broadcast.POSITION_CHANGED".equals(action)) {
                    if (activity.seekBar != null) {
                        // The position extra is in milliseconds. The seek bar moves only when it
                        // exists, and both branches show the same formatted time, so the time
                        // display still follows playback without a seek bar.
                        int time = intent.getIntExtra("com.brivitro.classic.extra.SEEK_POSITION", 0);
                        activity.seekBar.setProgress(time);
                        Radio116822.showTime(activity, Radio116822.formatTime(time));
                    } else {
                        Radio116822.isTimeDisplayEnabled();
                        int time = intent.getIntExtra("com.brivitro.classic.extra.SEEK_POSITION", 0);
                        Radio116822.showTime(activity, Radio116822.formatTime(time));
                    }
                } else if ("com.brivitro.classic.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    Radio116822.isNowPlayingTextEnabled();
                    String text = intent.getStringExtra("com.brivitro.classic.extra.NOW_PLAYING_TEXT");
                    // An empty or missing text becomes the no-track string. A real text is still
                    // blanked when the service is stopped and the title is not already the
                    // placeholder, so a stopped player shows no stale now-playing line.
                    if ((text == null) || (text.length() == 0)) {
                        text = activity.getString(R.string.no_track);
                    } else if ((activity.audioService != null)
                            && (activity.audioService.getState() == PlaybackState.Stopped)
                            && (activity.statusText != null)
                            && (!activity.statusText.equals(activity.getString(R.string.no_track)))) {
                        // clear the Now Playing text
                        text = "";
                    }
                    activity.setTrackTitle(text);
                } else if (!"com.brivitro.classic.broadcast.TRACK_CHANGED".equals(action)
                        && "com.brivitro.classic.broadcast.ERROR".equals(action)) {
                    // Only ERROR reaches here; TRACK_CHANGED is registered but matches no branch.
                    // A null message leaves the current title in place.
                    String title = intent.getStringExtra("com.brivitro.classic.extra.ERROR_MESSAGE");
                    if (title != null) {
                        activity.setTrackTitle(title);
                    }
                }
            }
        }
    }
