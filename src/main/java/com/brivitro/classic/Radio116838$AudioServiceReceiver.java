/*
 * Turns broadcasts from the audio service into updates of the owning activity's player controls.
 * State changes set the title, the play and pause buttons, the blinking time and the list;
 * position changes move the seek bar and time text; text changes and errors set the title. Every
 * broadcast is ignored unless the activity's playlist is the one the service is using, as
 * isPlaylistActive reports. The receiver reads and writes the activity's package-private fields
 * directly, and the activity registers it only between onStart and onStop.
 */
package com.brivitro.classic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio116838$AudioServiceReceiver extends BroadcastReceiver {
       /**
        * Owning activity, set once in the constructor and used on every broadcast.
        */
       final Radio116838 activity;

       @Override
       public void onReceive(Context context, Intent intent) {

           String action = intent.getAction();
           // Checked once per broadcast; when false, no branch below runs, so even error messages
           // from the service are not shown.
           boolean isPlaylistActive = activity.isPlaylistActive();

           if (isPlaylistActive) {
               if ("com.brivitro.classic.broadcast.STATE_CHANGED".equals(action)) {
                   String currentState = intent.getStringExtra("com.brivitro.classic.extra.STATE");
                   int playerType = intent.getIntExtra("com.brivitro.classic.extra.PLAYER_TYPE", 0);

                   // valueOf throws if the STATE extra is missing or names no PlaybackState
                   // constant, so the sender must always include a valid name.
                   switch (PlaybackState.valueOf(currentState)) {
                   case Preparing:
                       if (activity.audioService != null) {
                           // Preparing shows the service's title and the pause button at once,
                           // before any position broadcast arrives.
                           activity.setTrackTitle(activity.audioService.getTrackTitle());
                       }
                       activity.updatePlayPauseButtons(true);
                       activity.stopBlinking();

                       // Reset the progress bar and Current Time text view
                       if (activity.seekBar != null) {
                           activity.seekBar.setProgress(0);
                       }
                       activity.setCurrentTime("0:00");
                       break;

                   case Stopped:
                       // resetProgress zeros the seek bar and sets the time text back to 0:00.
                       activity.resetProgress();
                       activity.updatePlayPauseButtons(false);
                       activity.stopBlinking();
                       if (activity.statusText != null) {
                           // The title is blanked only when it is not already the no_track text,
                           // so a no-track message stays visible after a stop.
                           if (!activity.statusText.equals(activity.getString(R.string.no_track))) {
                               activity.setTrackTitle("");
                           }
                       }
                       break;

                   case Playing:
                       activity.updateNowPlaying();
                       activity.updatePlayPauseButtons(true);
                       activity.stopBlinking();
                       break;

                   case Paused:
                       activity.updatePlayPauseButtons(false);
                       // Paused is the only state that starts the blinking time; Preparing,
                       // Stopped and Playing all stop it.
                       activity.startBlinking();
                       break;

                   default:
                       break;
                   }

                   // After each state broadcast the adapter is told its data changed, so the rows
                   // are drawn again with the new state.
                   BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                   if (adapter != null) {
                       adapter.notifyDataSetChanged();
                   }

               } else if ("com.brivitro.classic.broadcast.POSITION_CHANGED".equals(action)) {
            	   // Both branches set the time text from the SEEK_POSITION extra, which defaults
            	   // to 0. The same value goes to setProgress and to TimeFormatter.format, so the
            	   // seek bar's range must use the same unit as the position.
            	   if (activity.seekBar != null) {
                       int currentPosition = intent.getIntExtra("com.brivitro.classic.extra.SEEK_POSITION", 0);
                       activity.seekBar.setProgress(currentPosition);
                       activity.setCurrentTime(TimeFormatter.format(currentPosition));
                   } else {
                       int currentPosition = intent.getIntExtra("com.brivitro.classic.extra.SEEK_POSITION", 0);
                       activity.setCurrentTime(TimeFormatter.format(currentPosition));
                   }

               } else if ("com.brivitro.classic.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                   String nowPlayingText = intent.getStringExtra("com.brivitro.classic.extra.NOW_PLAYING_TEXT");
                   // A missing or empty text becomes the no_track string. Otherwise, while the
                   // service is stopped, the text is blanked unless the current title already
                   // reads no_track.
                   if (nowPlayingText == null || nowPlayingText.length() == 0) {
                       nowPlayingText = activity.getString(R.string.no_track);
                   } else if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped) {
                       if (activity.statusText != null) {
                           if (!activity.statusText.equals(activity.getString(R.string.no_track))) {
                               nowPlayingText = "";
                           }
                       }
                   }
                   activity.setTrackTitle(nowPlayingText);

               } else if ("com.brivitro.classic.broadcast.TRACK_CHANGED".equals(action)) {
                   // No action to take.
               } else if ("com.brivitro.classic.broadcast.ERROR".equals(action)) {
                   String errorMessage = intent.getStringExtra("com.brivitro.classic.extra.ERROR_MESSAGE");
                   // A broadcast without a message leaves the current title as it was.
                   if (errorMessage != null) {
                       activity.setTrackTitle(errorMessage);
                   }
               }
           }
       }


       /**
        * Constructor
        * 
        * @param activity
        *            the activity that creates the receiver.
        */
       public Radio116838$AudioServiceReceiver(Radio116838 activity) {

           super();
           this.activity = activity;
       }
   }
