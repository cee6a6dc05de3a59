/*
 * Turns playback broadcasts from the audio service into screen updates on the activity passed to
 * the constructor. onReceive switches on the intent action, but acts only while
 * isPlayingThisPlaylist() holds. It then updates the title, time text, seek bar, play/pause
 * buttons and progress ticker. It reads the activity's package-visible fields audioService,
 * seekBar and statusText directly. The activity registers it in onStart and unregisters it in
 * onStop.
 */
package com.brivitro.classic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

// Broadcast receiver for audio service events:
public class Radio116826$AudioServiceReceiver extends BroadcastReceiver {
  
  final Radio116826 activity;
  
  public Radio116826$AudioServiceReceiver(Radio116826 parentActivity) {
    activity = parentActivity;
  }
  
  @Override
  public void onReceive(Context context, final Intent intent) {
    final String action = intent.getAction();
    
    // Only handle updates that affect the current playlist's appearance:
    if (activity.isPlayingThisPlaylist()) {
      if ("com.brivitro.classic.broadcast.STATE_CHANGED".equals(action)) {
        final String stateString = intent.getStringExtra("com.brivitro.classic.extra.STATE");
        // The player type is read but not used:
        intent.getIntExtra("com.brivitro.classic.extra.PLAYER_TYPE", 0);
        // valueOf needs the STATE extra to match a PlaybackState name exactly. A missing extra or
        // an unknown name throws out of onReceive, since nothing here catches it.
        final PlaybackState state = PlaybackState.valueOf(stateString);
        switch (state) {
          // Preparing means a new track is starting. The title is re-read from the service, the
          // pause button is shown, and the seek bar and time text are zeroed before any position
          // broadcast arrives.
          case Preparing: {
            // We need to update the track title at this point:
            if (activity.audioService != null) {
              activity.setTrackTitle(activity.audioService.getTrackTitle());
            }
            activity.updatePlayPauseButtons(true);
            activity.stopProgressTimer();
            if (activity.seekBar != null) {
              activity.seekBar.setProgress(0);
            } 
            activity.setTimeText("0:00");
            break;
          }
          case Stopped: {
            activity.resetSeekBar();
            activity.updatePlayPauseButtons(false);
            activity.stopProgressTimer();
            // statusText holds the last title passed to setTrackTitle. The title is blanked unless
            // it already reads as the no-track string, which is left in place.
            if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
              activity.setTrackTitle("");
            }
            break;
          }
          // Playing stops the ticker and Paused starts it. stopProgressTimer also makes the time
          // view visible, so the time stays shown during playback.
          case Playing: {
            activity.updateNowPlaying();
            activity.updatePlayPauseButtons(true);
            activity.stopProgressTimer();
            break;
          }
          case Paused: {
            activity.updatePlayPauseButtons(false);
            activity.startProgressTimer();
            break;
          }
          default:
            break;
        }
        
        // Force the ListView to update:
        BaseAdapter listAdapter = (BaseAdapter)activity.getListAdapter();
        // Runs for every STATE_CHANGED, whether or not its state was handled above, so rows redraw
        // their playing or paused marks.
        if (listAdapter != null) {
          listAdapter.notifyDataSetChanged();
        }
        
      } else if ("com.brivitro.classic.broadcast.POSITION_CHANGED".equals(action)) {
        // Both branches read the same SEEK_POSITION extra, which defaults to 0 when absent. Only
        // the seek bar update depends on the bar having been looked up.
        if (activity.seekBar != null) {
          final int seekPos = intent.getIntExtra("com.brivitro.classic.extra.SEEK_POSITION", 0);
          activity.seekBar.setProgress(seekPos);
          activity.setTimeText(TimeFormatter.format(seekPos));
        } else {
          final int position = intent.getIntExtra("com.brivitro.classic.extra.SEEK_POSITION", 0);
          activity.setTimeText(TimeFormatter.format(position));
        }
      } else if ("com.brivitro.classic.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        // Now playing text:
        String nowPlayingText = intent.getStringExtra("com.brivitro.classic.extra.NOW_PLAYING_TEXT");
        // A missing or empty text shows the no-track string. Otherwise, if the service reports
        // Stopped and the title isn't already the no-track string, the title is cleared, as the
        // Stopped state does.
        if (nowPlayingText == null || nowPlayingText.length() == 0) {
          nowPlayingText = activity.getString(R.string.no_track);
        } else {
          if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped) {
            if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
              nowPlayingText = "";
            }
          }
        }
        
        activity.setTrackTitle(nowPlayingText);
      } else if ("com.brivitro.classic.broadcast.TRACK_CHANGED".equals(action)) {
      } else if ("com.brivitro.classic.broadcast.ERROR".equals(action)) {
        // A null message leaves the current title unchanged.
        final String message = intent.getStringExtra("com.brivitro.classic.extra.ERROR_MESSAGE");
        if (message != null) {
          activity.setTrackTitle(message);
        }
      }
    }
  }
}
