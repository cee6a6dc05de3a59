package com.brivitro.classic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116838$PlaylistManagerReceiver extends BroadcastReceiver {
       final Radio116838 activity;

       public Radio116838$PlaylistManagerReceiver(Radio116838 activity) {
           super();
           this.activity = activity;
       }

       /*
        * When the playlist is loaded or expanded, the audio service may be
        * using the same playlist. The new playlist is handed to the service,
        * keeping the currently playing index where possible.
        */
       @Override
       public void onReceive(Context context, Intent intent) {
           String action = intent.getAction();

           if ("com.brivitro.classic.Radio116838.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
        	   // Computed before the playlist is replaced, so it compares the service's list with
        	   // the old one. A service with no playlist counts as the same list.
        	   boolean sameList = (activity.audioService != null
                       && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist)));

               // A loaded playlist always starts with repeat off and the activity's shuffle mode.
               RepeatMode mode = RepeatMode.OFF;
               PlaylistMode shuffle = activity.getPlaylistMode();

               Playlist tempPlaylist = Radio116838_PlaylistManager.getCurrentPlaylist();
               if (tempPlaylist != null) {
                   activity.playlist = tempPlaylist;
                   activity.playlist.setRepeatMode(mode);
                   activity.playlist.setPlaylistMode(shuffle);

                   // Resets the playlist maintained in the AudioService
                   activity.resetServicePlaylist(activity.playlist);

                   activity.refreshList(activity.getListView());
                   // The loaded list is saved again straight away. The expanded branch does not do
                   // this, since expandPlaylist asks the manager to save after expanding.
                   activity.savePlaylist();

                   if (sameList) {
                       // If the playlist has changed, update the one the service
                       // is playing. We can do this because the service is already
                       // connected to the activity.

                       activity.audioService.setPlaylist(activity.playlist);
                       activity.audioService.refresh();
                   }

                   // Finally, refresh the screen and update the Now Playing
                   // indicator to indicate the player state.
                   activity.updateNowPlaying();

                   // A paused service blinks the time again after the reload.
                   if (activity.audioService != null && activity.isPlaylistActive()) {
                       if (activity.audioService.getState() == PlaybackState.Paused) {
                           activity.startBlinking();
                       }
                   }
               }
           } else if ("com.brivitro.classic.Radio116838.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
               // A failed load falls back to a fresh expansion.
               activity.expandPlaylist();
           } else if ("com.brivitro.classic.Radio116838.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
               boolean sameList = (activity.audioService != null
                       && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist)));

               RepeatMode mode = RepeatMode.OFF;
               PlaylistMode shuffle = activity.getPlaylistMode();

               Playlist tempPlaylist = Radio116838_PlaylistManager.getCurrentPlaylist();
               if (tempPlaylist != null) {
                   activity.playlist = tempPlaylist;
                   activity.playlist.setRepeatMode(mode);
                   activity.playlist.setPlaylistMode(shuffle);

                   // Resets the playlist maintained in the AudioService
                   activity.resetServicePlaylist(activity.playlist);

                   activity.refreshList(activity.getListView());

                   if (sameList) {
                       // If the playlist has changed, update the one the service
                       // is playing. We can do this because the service is already
                       // connected to the activity.

                       activity.audioService.setPlaylist(activity.playlist);
                       activity.audioService.refresh();
                   }
               }

               // Runs even when no playlist was handed over.
               activity.hideRefreshSpinner();

           } else if (!"com.brivitro.classic.Radio116838.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                   && "com.brivitro.classic.Radio116838.PlaylistManager.broadcast.ERROR".equals(action)) {
               String status = intent.getStringExtra("com.brivitro.classic.PlaylistManager.extra.STATUS");
               if (status != null) {
                   // STATUS must be a PlaylistStatus name, or valueOf throws. Only ERROR_EXPANDING
                   // is acted on.
                   PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                   switch (playlistStatus) {
                   case ERROR_EXPANDING:
                       activity.hideRefreshSpinner();
                       break;

                   default:
                       break;
                   }
               }
           }
       }
   }
