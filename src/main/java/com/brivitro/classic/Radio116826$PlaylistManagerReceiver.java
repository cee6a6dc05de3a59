/*
 * Reacts to playlist manager broadcasts by swapping the activity's playlist for the one held by
 * Radio116826_PlaylistManager.getCurrentPlaylist(). LOADED and EXPANDED copy the current playlist
 * mode and repeat mode onto the new list, then hand it to the service and the list adapter. The
 * service is restarted on the new list when it had no playlist or one matching the old list.
 * LOADED also saves the list and refreshes the now-playing display. NOT_LOADED falls back to an
 * expand, and EXPANDED and an ERROR_EXPANDING status both clear the refresh spinner.
 */
package com.brivitro.classic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Broadcast receiver for playlist manager messages:
public class Radio116826$PlaylistManagerReceiver extends BroadcastReceiver {
  
  final Radio116826 activity;

  public Radio116826$PlaylistManagerReceiver(Radio116826 parentActivity) {
    activity = parentActivity;
  }
  
  @Override
  public void onReceive(Context context, final Intent intent) {
    final String action = intent.getAction();
    
    if ("com.brivitro.classic.Radio116826.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
      // Restart playback on the new list if the service is playing the current one (or none):
      final boolean isPlaying = 
          activity.audioService != null &&
          (activity.audioService.getPlaylist() == null ||
           activity.audioService.getPlaylist().matches(activity.playlist));

      // isPlaying, just above, compares the service's list with the old activity.playlist, so it
      // has to be taken before the swap below. getRepeatMode() returns OFF, so the new list starts
      // with repeat off, while the playlist mode comes from preferences.
      final RepeatMode currentRepeatMode = Radio116826.getRepeatMode();
      final PlaylistMode currentPlaylistMode = activity.getPlaylistMode();
      
      final Playlist newList = Radio116826_PlaylistManager.getCurrentPlaylist();
      
      if (newList != null) {
        activity.playlist = newList;
        activity.playlist.setRepeatMode(currentRepeatMode);
        activity.playlist.setPlaylistMode(currentPlaylistMode);
        
        // updateServicePlaylist carries the service's current track onto the new list when the
        // lists overlap. updateListAdapter then redraws the rows, restores the saved scroll
        // position and may auto-start track 0 on the first load.
        activity.updateServicePlaylist(activity.playlist);
        
        activity.updateListAdapter(activity.getListView());

        // Only the LOADED branch saves here; expandPlaylist asks the manager to save after
        // expanding.
        activity.savePlaylist();
        
        if (isPlaying) {
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.refresh();
        }
        
        activity.updateNowPlaying();
        
        // Restarts the ticker for a paused track on this list, the same rule the audio receiver
        // applies on a Paused broadcast.
        if (activity.audioService != null &&
            activity.isPlayingThisPlaylist() &&
            activity.audioService.getState() == PlaybackState.Paused) {
          activity.startProgressTimer();
        }
      }
    } else if ("com.brivitro.classic.Radio116826.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
      // A failed load falls back to expandPlaylist, which sends the track resource arrays to the
      // manager and shows the refresh progress.
      activity.expandPlaylist();
    } else if ("com.brivitro.classic.Radio116826.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
      final boolean isPlaying = 
          activity.audioService != null &&
          (activity.audioService.getPlaylist() == null ||
           activity.audioService.getPlaylist().matches(activity.playlist));

      final RepeatMode currentRepeatMode = Radio116826.getRepeatMode();
      final PlaylistMode currentPlaylistMode = activity.getPlaylistMode();

      final Playlist newList = Radio116826_PlaylistManager.getCurrentPlaylist();
      if (newList != null) {
        activity.playlist = newList;
        activity.playlist.setRepeatMode(currentRepeatMode);
        activity.playlist.setPlaylistMode(currentPlaylistMode);
        
        activity.updateServicePlaylist(activity.playlist);
        
        activity.updateListAdapter(activity.getListView());
        
        if (isPlaying) {
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.refresh();
        }
      }
      
      // Always hide the Refresh progress:
      activity.hideRefreshProgress();
    } else if ("com.brivitro.classic.Radio116826.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
    } else if ("com.brivitro.classic.Radio116826.PlaylistManager.broadcast.ERROR".equals(action)) {
      final String status = intent.getStringExtra("com.brivitro.classic.PlaylistManager.extra.STATUS");
      if (status != null) {
        // valueOf throws for a STATUS that is not a PlaylistStatus name. Only ERROR_EXPANDING
        // acts, clearing the spinner that expandPlaylist showed.
        final PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
        switch (playlistStatus) {
          case ERROR_EXPANDING: {
            activity.hideRefreshProgress();
            break;
          }
          default:
            break;
        }
      }
    }
  }
}
