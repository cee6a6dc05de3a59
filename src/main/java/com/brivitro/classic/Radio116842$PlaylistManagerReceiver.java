/*
 * Reacts to the broadcasts of Radio116842_PlaylistManager, the service that loads, expands and
 * saves the radio playlist file. On LOADED or EXPANDED it takes the manager's current playlist,
 * resets repeat to OFF, keeps the stored shuffle mode, hands the playlist to the audio service and
 * rebuilds the list; a load also writes it back through savePlaylist. NOT_LOADED falls back to
 * expanding the playlist from resources. The refresh spinner started by expandPlaylist is hidden
 * when an expansion finishes or fails with ERROR_EXPANDING.
 */
package com.brivitro.classic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116842$PlaylistManagerReceiver extends BroadcastReceiver
{
  final Radio116842 activity;

  public Radio116842$PlaylistManagerReceiver(Radio116842 theActivity)
  {
    activity = theActivity;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    boolean serviceMatchesPlaylist = true;
    String action = intent.getAction();
    if ("com.brivitro.classic.Radio116842.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
    {
      // Computed before activity.playlist is replaced. It stays true only when the service exists
      // and either has no playlist or has one matching the old playlist. A null service also gives
      // false, which keeps the setPlaylist call below from dereferencing null. Example: a service
      // holding another playlist gives false, so only syncServicePlaylist decides whether the
      // service switches.
      if (activity.audioService == null || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().matches(activity.playlist))
        serviceMatchesPlaylist = false;
      // Repeat is forced to OFF on every load. The shuffle mode is read before the swap, so the
      // new playlist gets the stored preference, or else the old playlist's mode.
      RepeatMode defaultRepeatMode = Radio116842.defaultRepeatMode();
      PlaylistMode previousMode = activity.getPlaylistMode();
      Playlist loadedPlaylist = Radio116842_PlaylistManager.getCurrentPlaylist();
      if (loadedPlaylist != null)
      {
        // A null playlist from the manager leaves the current playlist, the list and the service
        // as they were.
        activity.playlist = loadedPlaylist;
        activity.playlist.setRepeatMode(defaultRepeatMode);
        activity.playlist.setPlaylistMode(previousMode);
        Radio116842.syncServicePlaylist(activity, activity.playlist);
        Radio116842.refreshListView(activity, activity.getListView());
        // Writes the playlist, with its adjusted modes, back to Radio116842_playlist.json through
        // the manager.
        activity.savePlaylist();
        if (serviceMatchesPlaylist)
        {
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.refresh();
        }
        Radio116842.isArtworkEnabled();
        Radio116842.isSeekBarEnabled();
        activity.refreshPlayerUi();
        // refreshPlayerUi restores title, time and buttons but not the blink, so a paused service
        // gets it started here.
        if (activity.audioService != null && activity.isPlayerActive() && activity.audioService.getState() == PlaybackState.Paused)
          Radio116842.startBlinking(activity);
        Radio116842.isCacheEnabled();
      }
    }
    else
      if ("com.brivitro.classic.Radio116842.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        activity.expandPlaylist();
      else
        if ("com.brivitro.classic.Radio116842.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
          // Same steps as a load, except that no save is started here; expandPlaylist already asks
          // the manager to save after expanding. The spinner is hidden even when no playlist came
          // back.
          if (activity.audioService == null || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().matches(activity.playlist))
            serviceMatchesPlaylist = false;
          RepeatMode defaultRepeatMode = Radio116842.defaultRepeatMode();
          PlaylistMode previousMode = activity.getPlaylistMode();
          Playlist expandedPlaylist = Radio116842_PlaylistManager.getCurrentPlaylist();
          if (expandedPlaylist != null)
          {
            activity.playlist = expandedPlaylist;
            activity.playlist.setRepeatMode(defaultRepeatMode);
            activity.playlist.setPlaylistMode(previousMode);
            Radio116842.syncServicePlaylist(activity, activity.playlist);
            Radio116842.refreshListView(activity, activity.getListView());
            if (serviceMatchesPlaylist)
            {
              activity.audioService.setPlaylist(activity.playlist);
              activity.audioService.refresh();
            }
            Radio116842.isCacheEnabled();
          }
          activity.hideProgressIndicator();
        }
        else
          if ("com.brivitro.classic.Radio116842.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
          {
          }
          else
            if ("com.brivitro.classic.Radio116842.PlaylistManager.broadcast.ERROR".equals(action))
            {
              // Only ERROR_EXPANDING leads to any action. A missing STATUS extra is skipped, but a
              // name outside PlaylistStatus makes valueOf throw.
              String statusName = intent.getStringExtra("com.brivitro.classic.PlaylistManager.extra.STATUS");
              if (statusName != null)
              {
                PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                switch (status)
                {
                case ERROR_EXPANDING:
                  activity.hideProgressIndicator();
                  break;
                default:
                  break;
                }
              }
            }
  }
}
