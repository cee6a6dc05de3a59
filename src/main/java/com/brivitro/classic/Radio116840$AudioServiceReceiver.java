package com.brivitro.classic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.SeekBar;

/**
 * Handles broadcasts from the audio service. Every action is ignored unless the activity's
 * playlist is the one the service plays.
 */
public class Radio116840$AudioServiceReceiver extends BroadcastReceiver
{

    final Radio116840 activity;

    public Radio116840$AudioServiceReceiver(Radio116840 radio116840)
    {
        super();
        activity = radio116840;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String s = intent.getAction();
        boolean flag = activity.isPlayerActive();
        if (flag)
        {
            if ("com.brivitro.classic.broadcast.STATE_CHANGED".equals(s))
            {
                String s2 = intent.getStringExtra("com.brivitro.classic.extra.STATE");
                intent.getIntExtra("com.brivitro.classic.extra.PLAYER_TYPE", 0);
                // The STATE extra must hold a PlaybackState name; Enum.valueOf throws on null or
                // on an unknown name.
                switch (PlaybackState.valueOf(s2))
                {
                default:
                    break;

                case Playing:
                    activity.updateNowPlaying();
                    activity.updatePlayPauseButtons(true);
                    if (activity.progressTimer != null && activity.timeCurrentView != null)
                    {
                        activity.progressTimer.stop();
                        activity.timeCurrentView.setVisibility(View.VISIBLE);
                    }
                    break;

                case Paused:
                    activity.updatePlayPauseButtons(false);
                    // Pause starts the timer, while the other states stop it and leave the time
                    // view visible.
                    if (activity.progressTimer != null)
                    {
                        activity.progressTimer.start();
                    }
                    break;

                case Stopped:
                    if (activity.seekBar == null)
                    {
                        activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
                    }
                    if (activity.seekBar != null)
                    {
                        activity.seekBar.setProgress(0);
                    }
                    activity.setTimeText("0:00");
                    activity.updatePlayPauseButtons(false);
                    if (activity.progressTimer != null && activity.timeCurrentView != null)
                    {
                        activity.progressTimer.stop();
                        activity.timeCurrentView.setVisibility(View.VISIBLE);
                    }
                    // The title is cleared on stop unless it already shows the no_track text.
                    if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                    {
                        activity.setTrackTitle("");
                    }
                    break;

                case Preparing:
                    if (activity.audioService != null)
                    {
                        activity.setTrackTitle(activity.audioService.getTrackTitle());
                    }
                    activity.updatePlayPauseButtons(true);
                    if (activity.progressTimer != null && activity.timeCurrentView != null)
                    {
                        activity.progressTimer.stop();
                        activity.timeCurrentView.setVisibility(View.VISIBLE);
                    }
                    if (activity.seekBar != null)
                    {
                        activity.seekBar.setProgress(0);
                    }
                    activity.setTimeText("0:00");
                    break;
                }
                // The rows are redrawn after every state change so the current-track marking
                // follows the service.
                ListAdapter listadapter2 = activity.getListAdapter();
                BaseAdapter baseadapter1 = (BaseAdapter)listadapter2;
                if (baseadapter1 != null)
                {
                    baseadapter1.notifyDataSetChanged();
                }
            } else
            if ("com.brivitro.classic.broadcast.POSITION_CHANGED".equals(s))
            {
                if (activity.seekBar != null)
                {
                    int i1 = intent.getIntExtra("com.brivitro.classic.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(i1);
                    activity.setTimeText(TimeFormatter.format(i1));
                } else
                {
                    int j = intent.getIntExtra("com.brivitro.classic.extra.SEEK_POSITION", 0);
                    activity.setTimeText(TimeFormatter.format(j));
                }
            } else
            if ("com.brivitro.classic.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(s))
            {
                String s1;
                s1 = intent.getStringExtra("com.brivitro.classic.extra.NOW_PLAYING_TEXT");
                // Empty text shows no_track. While the service is stopped and the title is not
                // already no_track, the title is blanked instead.
                if (s1 == null || s1.length() == 0)
                {
                    s1 = activity.getString(R.string.no_track);
                } else
                if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                {
                    s1 = "";
                }
                activity.setTrackTitle(s1);
            } else
            if (!"com.brivitro.classic.broadcast.TRACK_CHANGED".equals(s) && "com.brivitro.classic.broadcast.ERROR".equals(s))
            {
                String s3 = intent.getStringExtra("com.brivitro.classic.extra.ERROR_MESSAGE");
                if (s3 != null)
                {
                    activity.setTrackTitle(s3);
                }
            }
        }
    }
}
