/*
 * Copies the audio service's broadcasts onto the activity's playback controls, track title and
 * list rows. Nothing happens unless the activity's isPlayerActive is true, which means the service
 * holds a playlist matching the activity's own. A STATE_CHANGED broadcast is mapped through
 * PlaybackState to button visibility, seek bar, time text and the blink timer, and then every row
 * is redrawn. POSITION_CHANGED moves the time display, NOW_PLAYING_TEXT_CHANGED sets the title,
 * and ERROR shows its message as the title. The receiver reads and writes the activity's
 * package-visible fields directly, so it relies on being registered from that activity through
 * registerReceiver, which delivers on the main thread.
 */
package com.brivitro.classic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.SeekBar;

public class Radio116840$AudioServiceReceiver extends BroadcastReceiver
{

    /**
     * Fixed at construction. The receiver changes the activity's fields, such as seekBar,
     * directly, not through callbacks.
     */
    final Radio116840 activity;

    public Radio116840$AudioServiceReceiver(Radio116840 activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // Broadcasts about a playlist other than the one on screen are ignored here, so another
        // player's state never changes these controls.
        boolean active = activity.isPlayerActive();
        if (active)
        {
            if ("com.brivitro.classic.broadcast.STATE_CHANGED".equals(action))
            {
                String state = intent.getStringExtra("com.brivitro.classic.extra.STATE");
                intent.getIntExtra("com.brivitro.classic.extra.PLAYER_TYPE", 0);
                // Enum.valueOf throws IllegalArgumentException for an unknown state name and
                // NullPointerException when the STATE extra is missing. Neither is caught here.
                switch (PlaybackState.valueOf(state))
                {
                default:
                    break;

                // Stopping the timer and setting the time view VISIBLE are the same two steps as
                // the activity's stopBlinking. Together they make sure the time text is shown
                // while audio plays.
                case Playing:
                    activity.updateNowPlaying();
                    activity.updatePlayPauseButtons(true);
                    if (activity.progressTimer != null && activity.timeCurrentView != null)
                    {
                        activity.progressTimer.stop();
                        activity.timeCurrentView.setVisibility(View.VISIBLE);
                    }
                    break;

                // Paused is the only state that starts the timer. The PLAYLIST_LOADED handler does
                // the same when it finds the service paused.
                case Paused:
                    activity.updatePlayPauseButtons(false);
                    if (activity.progressTimer != null)
                    {
                        activity.progressTimer.start();
                    }
                    break;

                case Stopped:
                    // The seek bar is looked up again because the activity's onStop clears
                    // seekBar. This lets a stop broadcast still reset it after a restart.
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
                    // The title is cleared only when it is not already the no_track placeholder,
                    // so a placeholder that is already shown stays in place rather than turning
                    // blank.
                    if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                    {
                        activity.setTrackTitle("");
                    }
                    break;

                // While preparing, the service's own title is shown and the pause button is
                // already visible. Position and time restart at 0 and "0:00" before any
                // POSITION_CHANGED broadcast arrives.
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
                // The adapter is redrawn after every state change, including states that no case
                // above handles. The check guards against a list that has no adapter yet.
                ListAdapter listAdapter = activity.getListAdapter();
                BaseAdapter adapter = (BaseAdapter)listAdapter;
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            } else
            if ("com.brivitro.classic.broadcast.POSITION_CHANGED".equals(action))
            {
                // Both branches format the same SEEK_POSITION extra, which defaults to 0. The seek
                // bar is moved only if the activity has already looked it up; there is no lazy
                // lookup here.
                if (activity.seekBar != null)
                {
                    int position = intent.getIntExtra("com.brivitro.classic.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setTimeText(TimeFormatter.format(position));
                } else
                {
                    int position = intent.getIntExtra("com.brivitro.classic.extra.SEEK_POSITION", 0);
                    activity.setTimeText(TimeFormatter.format(position));
                }
            } else
            if ("com.brivitro.classic.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                String text;
                text = intent.getStringExtra("com.brivitro.classic.extra.NOW_PLAYING_TEXT");
                // Null or empty text falls back to the no_track string. For example, "Song" while
                // the service is Stopped and the current title is "Other" becomes "", but with the
                // title already no_track, "Song" is shown.
                if (text == null || text.length() == 0)
                {
                    text = activity.getString(R.string.no_track);
                } else
                if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                {
                    text = "";
                }
                activity.setTrackTitle(text);
            } else
            if (!"com.brivitro.classic.broadcast.TRACK_CHANGED".equals(action) && "com.brivitro.classic.broadcast.ERROR".equals(action))
            {
                String message = intent.getStringExtra("com.brivitro.classic.extra.ERROR_MESSAGE");
                // A missing message leaves the current title unchanged.
                if (message != null)
                {
                    activity.setTrackTitle(message);
                }
            }
        }
    }
}
