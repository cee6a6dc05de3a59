/*
 * Updates the activity's player controls from audio service broadcasts, but only while the
 * service's playlist matches the activity's own. A state change sets the track title, the play or
 * pause button, the pause blink timer, the seek bar and the time text, then redraws the list so
 * row markers follow the new state. Position changes move the seek bar and time text. Now-playing
 * text and error broadcasts replace the title. The receiver reads and writes the activity's
 * package-visible fields directly, so views it finds null are skipped or looked up again.
 */
package com.brivitro.classic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.SeekBar;

public class Radio116828$AudioServiceReceiver extends BroadcastReceiver {
  final Radio116828 activity;
  
  public Radio116828$AudioServiceReceiver(Radio116828 activity) {
    this.activity = activity;
  }
  
  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();

    // When the service holds a different playlist or none is bound, every broadcast is dropped and
    // the controls stay as they are.
    if (activity.isPlayingPlaylist()) {
      if ("com.brivitro.classic.broadcast.STATE_CHANGED".equals(action)) {
        String stateName = intent.getStringExtra("com.brivitro.classic.extra.STATE");
        int playerType = intent.getIntExtra("com.brivitro.classic.extra.PLAYER_TYPE", 0);

        // Enum valueOf throws IllegalArgumentException for a name that isn't a PlaybackState
        // constant, and NullPointerException if the STATE extra is missing.
        PlaybackState ps = PlaybackState.valueOf(stateName);
        
        switch (ps) {
        
            // A new track is loading, so the pause blink is stopped, the time is forced visible
            // and the seek bar and time restart from zero.
            case Preparing:
          if (activity.audioService != null) {
            activity.setTrackTitle(activity.audioService.getTrackTitle());
          }
          activity.updatePlayButtons(true);
    
          // The timer is stopped and the time view shown together, so a blink cannot leave the
          // time hidden once playback resumes.
          if (activity.progressTimer != null && activity.currentTimeView != null) {
            activity.progressTimer.stop();
            activity.currentTimeView.setVisibility(View.VISIBLE);
          }
          if (activity.seekBar != null) {
            activity.seekBar.setProgress(0);
          }
          activity.setTimeText("0:00");
          break;

        case Playing:
              activity.updateNowPlaying();
          activity.updatePlayButtons(true);
    
          if (activity.progressTimer != null && activity.currentTimeView != null) {
            activity.progressTimer.stop();
            activity.currentTimeView.setVisibility(View.VISIBLE);
          }
          break;

        // onStop nulls seekBar, so it is looked up again here before being reset.
        case Stopped:
          if (activity.seekBar == null) {
            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
          }
          if (activity.seekBar != null) {
            activity.seekBar.setProgress(0);
          }
          activity.setTimeText("0:00");
          
            activity.updatePlayButtons(false);
    
          if (activity.progressTimer != null && activity.currentTimeView != null) {
            activity.progressTimer.stop();
            activity.currentTimeView.setVisibility(View.VISIBLE);
          }
    
          // The title is blanked unless it already shows the no_track text, which stays as the
          // placeholder.
          if (activity.statusText != null) {
            if (!activity.statusText.equals(activity.getString(R.string.no_track))) {
              activity.setTrackTitle("");
            }
          }
          break;
          
        // Paused is the one state that starts the blink timer; the other three states stop it.
        case Paused:
          activity.updatePlayButtons(false);
    
          if (activity.progressTimer != null) {
            activity.progressTimer.start();
          }
          break;
        }
        
        // The adapter set by refreshList is a BaseAdapter, and notifying it redraws rows whose
        // look depends on playback state.
        ListAdapter listAdapter = activity.getListAdapter();
    
        if (listAdapter != null) {
          BaseAdapter baseAdapter = (BaseAdapter) listAdapter;
          baseAdapter.notifyDataSetChanged();
        }   
      } else if ("com.brivitro.classic.broadcast.POSITION_CHANGED".equals(action)) {
        // The time text is updated whether or not a seek bar exists, so the clock still moves when
        // the seek bar view is absent.
        if (activity.seekBar != null) {
          final int pos = intent.getIntExtra("com.brivitro.classic.extra.SEEK_POSITION", 0);
          activity.seekBar.setProgress(pos);
          activity.setTimeText(TimeFormatter.format(pos));
        } else {
          final int pos = intent.getIntExtra("com.brivitro.classic.extra.SEEK_POSITION", 0);
          activity.setTimeText(TimeFormatter.format(pos));
        }
      } else if ("com.brivitro.classic.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        String s = intent.getStringExtra("com.brivitro.classic.extra.NOW_PLAYING_TEXT");

        // A missing or empty title falls back to the no_track string resource.
        if (s == null || s.length() == 0) {
          s = activity.getString(R.string.no_track);
        } else {
          // A title arriving after playback has stopped is blanked out.
          if (activity.audioService != null) {
            // The no_track placeholder is kept even when stopped; only a real title is blanked.
            if (activity.audioService.getState() == PlaybackState.Stopped) {
              if (activity.statusText != null && 
                  !activity.statusText.equals(activity.getString(R.string.no_track))) {
                s = "";
              }
            }
          }
        }

        activity.setTrackTitle(s);
      } else if ("com.brivitro.classic.broadcast.TRACK_CHANGED".equals(action)) {
      } else if ("com.brivitro.classic.broadcast.ERROR".equals(action)) {
          // A broadcast without a message leaves the current title in place.
          String errorMsg = intent.getStringExtra("com.brivitro.classic.extra.ERROR_MESSAGE");
  
        if (errorMsg != null) {
          activity.setTrackTitle(errorMsg);
        }
      }
    }
  }
}
