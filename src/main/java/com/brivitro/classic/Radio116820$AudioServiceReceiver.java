/*
 * Turns playback broadcasts from the audio service into updates of the Radio116820 screen. The
 * constructor stores the activity, and onReceive reads the intent action but changes nothing
 * unless the activity's playlist is the one the service is playing. State changes drive the play
 * and pause buttons, the blinking time text, the seek bar and the title, then redraw the list.
 * Position changes move the seek bar and time text, and now-playing text and error messages reach
 * the title through setTrackTitle.
 */
package com.brivitro.classic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio116820$AudioServiceReceiver extends BroadcastReceiver
{
    /**
     * The activity whose views and fields each broadcast updates; it is set once in the
     * constructor.
     */
    final Radio116820 activity;

    public Radio116820$AudioServiceReceiver(Radio116820 activity1)
    {
        super();
        activity = activity1;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // Every action is ignored while the activity's playlist does not match the service's, so a
        // service playing another list cannot overwrite this screen's title, buttons or time.
        if (activity.isPlaybackActive())
        {
            if ("com.brivitro.classic.broadcast.STATE_CHANGED".equals(action))
            {
                String stateString = intent.getStringExtra("com.brivitro.classic.extra.STATE");
                intent.getIntExtra("com.brivitro.classic.extra.PLAYER_TYPE", 0);
                // PlaybackState.valueOf throws IllegalArgumentException for an unknown name and
                // NullPointerException when the STATE extra is missing.
                switch (PlaybackState.valueOf(stateString))
                {
                // Preparing shows pause instead of play, stops any blinking and resets the
                // position to 0:00 before the new track has a duration.
                case Preparing:
                    if (activity.audioService != null)
                    {
                        activity.setTrackTitle(activity.audioService.getTrackTitle());
                    }
                    activity.updatePlayPauseButtons(true);
                    activity.stopTimeBlinking();
                    if (activity.seekBar != null)
                    {
                        activity.seekBar.setProgress(0);
                    }
                    activity.setTimeText("0:00");
                    break;

                // Stopped clears the title unless it is null or already shows the no_track text,
                // which is kept.
                case Stopped:
                    activity.resetProgress();
                    activity.updatePlayPauseButtons(false);
                    activity.stopTimeBlinking();
                    if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                    {
                        activity.setTrackTitle("");
                    }
                    break;

                case Playing:
                    activity.updateNowPlaying();
                    activity.updatePlayPauseButtons(true);
                    activity.stopTimeBlinking();
                    break;

                // Paused shows the play button and starts blinking the time text, which
                // stopTimeBlinking undoes on the next Preparing, Stopped or Playing state.
                case Paused:
                    activity.updatePlayPauseButtons(false);
                    activity.startTimeBlinking();
                    break;

                default:
                    break;
                }
                // Rows are redrawn after every state change, including states that fall to the
                // default case.
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
            else
            if ("com.brivitro.classic.broadcast.POSITION_CHANGED".equals(action))
            {
                // Both branches write the formatted position to the time text; only the seek bar
                // update depends on the bar having been found.
                if (activity.seekBar != null)
                {
                    int position = intent.getIntExtra("com.brivitro.classic.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setTimeText(Radio116820.formatTime(position));
                } else
                {
                    int position = intent.getIntExtra("com.brivitro.classic.extra.SEEK_POSITION", 0);
                    activity.setTimeText(Radio116820.formatTime(position));
                }
            } else
            if ("com.brivitro.classic.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                String nowPlayingText = intent.getStringExtra("com.brivitro.classic.extra.NOW_PLAYING_TEXT");
                // Missing or empty text falls back to no_track. Non-empty text is blanked instead
                // while the service is stopped and the title is not no_track, matching what the
                // Stopped case does.
                if (nowPlayingText != null && nowPlayingText.length() != 0)
                {
                    if (activity.audioService != null
                            && activity.audioService.getState() == PlaybackState.Stopped
                            && activity.statusText != null
                            && !activity.statusText.equals(activity.getString(R.string.no_track)))
                    {
                        nowPlayingText = "";
                    }
                } else
                {
                    nowPlayingText = activity.getString(R.string.no_track);
                }
                activity.setTrackTitle(nowPlayingText);
            } else
            if (!"com.brivitro.classic.broadcast.TRACK_CHANGED".equals(action)
                    && "com.brivitro.classic.broadcast.ERROR".equals(action))
            {
                String errorMessage = intent.getStringExtra("com.brivitro.classic.extra.ERROR_MESSAGE");
                if (errorMessage != null)
                {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
