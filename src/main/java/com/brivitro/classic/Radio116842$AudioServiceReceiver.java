/*
 * Turns playback broadcasts from the audio service into updates of the radio activity's control
 * bar: track title, play and pause buttons, seek bar, time text and the blink used while paused.
 * It acts only while isPlayerActive reports that the activity's playlist matches the service's, so
 * broadcasts about another playlist change nothing. STATE_CHANGED picks a control layout for the
 * named PlaybackState and then redraws the list. POSITION_CHANGED, NOW_PLAYING_TEXT_CHANGED and
 * ERROR each update one piece of text. The activity creates and registers it in onStart and
 * unregisters it in onStop.
 */
package com.brivitro.classic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio116842$AudioServiceReceiver extends BroadcastReceiver
{
  final Radio116842 activity;

  public Radio116842$AudioServiceReceiver(Radio116842 theActivity)
  {
    activity = theActivity;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    if (activity.isPlayerActive())
    {
      if ("com.brivitro.classic.broadcast.STATE_CHANGED".equals(action))
      {
        String stateName = intent.getStringExtra("com.brivitro.classic.extra.STATE");
        intent.getIntExtra("com.brivitro.classic.extra.PLAYER_TYPE", 0);
        // valueOf throws for a name outside PlaybackState, so every STATE_CHANGED broadcast must
        // carry a valid STATE extra.
        PlaybackState state = PlaybackState.valueOf(stateName);
        switch (state)
        {
        // A track is starting: the title is read from the service, pause replaces play when the
        // player is active, any blink stops, and bar and time restart at 0:00.
        case Preparing:
          if (activity.audioService != null)
            activity.setTrackTitle(activity.audioService.getTrackTitle());
          Radio116842.setPlayButtons(activity, true);
          Radio116842.stopBlinking(activity);
          if (activity.seekBar != null)
            activity.seekBar.setProgress(0);
          Radio116842.updateTimeText(activity, "0:00");
          break;
        // Bar and time go back to zero and play shows again. The title is cleared unless it is
        // null or already the no_track placeholder, so that placeholder survives a stop.
        case Stopped:
          Radio116842.resetSeekBar(activity);
          Radio116842.setPlayButtons(activity, false);
          Radio116842.stopBlinking(activity);
          if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
            activity.setTrackTitle("");
          break;
        // refreshPlayerUi rereads title and position and schedules the progress updater; pause
        // then replaces play and the blink stops.
        case Playing:
          Radio116842.isArtworkEnabled();
          Radio116842.isSeekBarEnabled();
          activity.refreshPlayerUi();
          Radio116842.setPlayButtons(activity, true);
          Radio116842.stopBlinking(activity);
          break;
        // Play shows again and the timer starts blinking the time text until a later state stops
        // it.
        case Paused:
          Radio116842.setPlayButtons(activity, false);
          Radio116842.startBlinking(activity);
          break;
        default:
          break;
        }
        // Every state change, including ones no case handles, redraws the rows so the current
        // track's row shows its new state. The adapter is null until refreshList has created it.
        BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
        if (adapter != null)
          adapter.notifyDataSetChanged();
      }
      else
        if ("com.brivitro.classic.broadcast.POSITION_CHANGED".equals(action))
        {
          if (activity.seekBar != null)
          {
            // A broadcast without the SEEK_POSITION extra reads as 0, which resets both bar and
            // time to the start.
            int position = intent.getIntExtra("com.brivitro.classic.extra.SEEK_POSITION", 0);
            activity.seekBar.setProgress(position);
            Radio116842.updateTimeText(activity, Radio116842.formatPosition(position));
          }
          else
          {
            // Without a seek bar only the time follows the position. The bar reference is dropped
            // in onStop and looked up again only by resetSeekBar.
            Radio116842.isSeekBarEnabled();
            int position = intent.getIntExtra("com.brivitro.classic.extra.SEEK_POSITION", 0);
            Radio116842.updateTimeText(activity, Radio116842.formatPosition(position));
          }
        }
        else
          if ("com.brivitro.classic.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
          {
            Radio116842.isNowPlayingEnabled();
            String nowPlaying = intent.getStringExtra("com.brivitro.classic.extra.NOW_PLAYING_TEXT");
            // Missing or empty text shows the no_track placeholder. Real text is replaced by an
            // empty title when the service is stopped and the title is not already the
            // placeholder, so no now-playing line lingers after a stop.
            if (nowPlaying == null || nowPlaying.length() == 0)
              nowPlaying = activity.getString(R.string.no_track);
            else if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
              nowPlaying = "";
            activity.setTrackTitle(nowPlaying);
          }
          else
            if ("com.brivitro.classic.broadcast.TRACK_CHANGED".equals(action))
            {
            }
            else
              if ("com.brivitro.classic.broadcast.ERROR".equals(action))
              {
                // An ERROR without a message leaves the title alone; otherwise the message
                // replaces it and also becomes statusText.
                String errorMessage = intent.getStringExtra("com.brivitro.classic.extra.ERROR_MESSAGE");
                if (errorMessage != null)
                  activity.setTrackTitle(errorMessage);
              }
    }
  }
}
