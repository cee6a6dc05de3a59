/*
 * Applies playlist manager results to the activity. On a load or an expansion it takes the
 * manager's current playlist as the activity's, forces repeat off, reapplies the stored playlist
 * mode, syncs it into the audio service and refreshes the list. A load also saves the playlist,
 * refreshes the now-playing display and restarts the pause blink. A failed load falls back to
 * expanding the playlist. An expansion, or an expansion error, hides the refresh spinner.
 */
package com.brivitro.classic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116828$PlaylistManagerReceiver extends BroadcastReceiver {
  final Radio116828 activity;
  
  public Radio116828$PlaylistManagerReceiver(Radio116828 activity) {
    this.activity = activity;
  }
  
  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();

    if ("com.brivitro.classic.Radio116828.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
      // Computed before activity.playlist is replaced, so it tests the old playlist; it is also
      // true when the service has no playlist at all.
      boolean wasPlaying = activity.audioService != null && 
          (activity.audioService.getPlaylist() == null || 
              activity.audioService.getPlaylist().matches(activity.playlist));

      // Repeat is reset to OFF here regardless of the REPEAT_MODE preference that setRepeatMode
      // stores.
      RepeatMode repeatMode = RepeatMode.OFF;
      PlaylistMode playlistMode = activity.getPlaylistMode();

      Playlist p = Radio116828_PlaylistManager.getCurrentPlaylist();

      
      if (p != null) {
        activity.playlist = p;
        activity.playlist.setRepeatMode(repeatMode);
        activity.playlist.setPlaylistMode(playlistMode);

        // syncServicePlaylist returns early when the service's playlist doesn't match the new one.
        activity.syncServicePlaylist(activity.playlist);

          activity.refreshList(activity.getListView());
        // Writes the newly loaded playlist back through the manager's SAVE action.
        activity.savePlaylist();
          
          // When the service was on the old playlist or had none, it is switched to the new one
          // even if the sync above returned early.
          if (wasPlaying) {
            activity.audioService.setPlaylist(activity.playlist);
            activity.audioService.refresh();
          }

        
          activity.updateNowPlaying();
          
        // A service already paused on this playlist gets its blink restarted, because no
        // STATE_CHANGED broadcast arrives for a state that didn't change.
        if (activity.audioService != null) {
          if (activity.isPlayingPlaylist()) {
            if (activity.audioService.getState() == PlaybackState.Paused) {
              if (activity.progressTimer != null) {
                activity.progressTimer.start();
              }
            }
          }
        }
      }
    } else if ("com.brivitro.classic.Radio116828.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
      // expandPlaylist rebuilds the playlist from resources and shows the refresh spinner until
      // PLAYLIST_EXPANDED or an error arrives.
      activity.expandPlaylist();
    } else if ("com.brivitro.classic.Radio116828.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
    } else if ("com.brivitro.classic.Radio116828.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
      boolean wasPlaying = activity.audioService != null && 
          (activity.audioService.getPlaylist() == null || 
              activity.audioService.getPlaylist().matches(activity.playlist));

      RepeatMode repeatMode = RepeatMode.OFF;
      PlaylistMode playlistMode = activity.getPlaylistMode();
      
      Playlist p = Radio116828_PlaylistManager.getCurrentPlaylist();

      if (p != null) {
        activity.playlist = p;
        activity.playlist.setRepeatMode(repeatMode);
        activity.playlist.setPlaylistMode(playlistMode);

        activity.syncServicePlaylist(activity.playlist);
        
          activity.refreshList(activity.getListView());

          if (wasPlaying) {
            activity.audioService.setPlaylist(activity.playlist);
            activity.audioService.refresh();
          }
      }

      // Hidden even when the manager has no current playlist, so the spinner cannot stay up after
      // an expansion finishes.
      activity.hideRefreshSpinner();
      
    } else if ("com.brivitro.classic.Radio116828.PlaylistManager.broadcast.ERROR".equals(action)) {
      String statusStr = intent.getStringExtra("com.brivitro.classic.PlaylistManager.extra.STATUS");

      if (statusStr != null) {
        // valueOf throws for a status name that isn't a PlaylistStatus constant.
        PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
  
        // Only ERROR_EXPANDING is handled; for any other status the spinner stays as it is.
        switch (status) {
          case ERROR_EXPANDING:
            activity.hideRefreshSpinner();
            break;
        }
      }
    }
  }
}
