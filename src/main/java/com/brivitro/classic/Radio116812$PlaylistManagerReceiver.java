/*
 * Handles results from Radio116812_PlaylistManager for the owning Radio116812 activity. On a load
 * or an expansion it takes the manager's static current playlist and installs it in the activity,
 * forcing repeat OFF and the activity's current order. It then hands the playlist to the audio
 * service and redraws the list. A missing saved playlist starts an expansion, and an expansion
 * error only clears the refresh spinner.
 */
package com.brivitro.classic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116812$PlaylistManagerReceiver extends BroadcastReceiver
{
    final Radio116812 activity;

    public Radio116812$PlaylistManagerReceiver(Radio116812 activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if ("com.brivitro.classic.Radio116812.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            // This must be computed before activity.playlist is replaced, because it compares the
            // service's list with the old playlist. It is true when a service is bound and either
            // holds no playlist or holds one that matches.
            boolean wasPlaying = ((activity.audioService != null) && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist)));

            // Repeat is forced to OFF on every load, whatever mode was persisted through the
            // repeat controls.
            RepeatMode repeatModePreference = RepeatMode.OFF;

            // Read before the swap, so the order comes from the old playlist, else from the
            // service, else SEQUENTIAL.
            PlaylistMode playlistModePreference = activity.getPlaylistOrder();

            // The loaded list is read from the manager's static slot rather than from the intent.
            // When that slot is null, the broadcast changes nothing.
            Playlist loadedPlaylist = Radio116812_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null)
            {
                activity.playlist = loadedPlaylist;
                
                activity.playlist.setRepeatMode(repeatModePreference);
                activity.playlist.setPlaylistMode(playlistModePreference);

                // syncServicePlaylist may already install the list in the service. The wasPlaying
                // branch below sets it again and calls refresh.
                activity.syncServicePlaylist(activity.playlist);

                // show the new list
                activity.refreshList(activity.getListView());

                // Only the LOADED path saves the list right away. The EXPANDED path does not,
                // since expansion is requested with SAVE_AFTER_EXPANDING.
                activity.savePlaylist();

                if (wasPlaying)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }

                activity.updateNowPlaying();

                if (activity.audioService != null &&
                    activity.isPlayingFromPlaylist())
                {
                    // A paused service blinks the time again after the reload.
                    if (activity.audioService.getState() == PlaybackState.Paused)
                    {
                    	activity.startBlinking();
                    }
                }                    	
            }
        }
        else
        if ("com.brivitro.classic.Radio116812.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            boolean wasPlaying = ((activity.audioService != null) && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist)));

            RepeatMode repeatModePreference = RepeatMode.OFF;
            PlaylistMode playlistModePreference = activity.getPlaylistOrder();

            Playlist loadedPlaylist = Radio116812_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null)
            {
                activity.playlist = loadedPlaylist;
                
                activity.playlist.setRepeatMode(repeatModePreference);
                activity.playlist.setPlaylistMode(playlistModePreference);

                activity.syncServicePlaylist(activity.playlist);

                // show the new list
                activity.refreshList(activity.getListView());

                if (wasPlaying)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }

            // The spinner is hidden even when the manager's current playlist is null, so a failed
            // expansion does not leave it spinning.
            activity.hideRefreshProgress();
        }
        else
        if ("com.brivitro.classic.Radio116812.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
            // nothing saved to load, build the playlist instead
            activity.expandPlaylist();
        }
        else
        if ("com.brivitro.classic.Radio116812.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
        {
            // nothing to do once saved
        }
        else
        if ("com.brivitro.classic.Radio116812.PlaylistManager.broadcast.ERROR".equals(action))
        {
            String statusString = intent.getStringExtra("com.brivitro.classic.PlaylistManager.extra.STATUS");
            if (statusString != null)
            {
                // The STATUS extra must be an exact PlaylistStatus name, or valueOf throws. Only
                // ERROR_EXPANDING causes a visible change.
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(statusString);
                switch (playlistStatus)
                {
                    case ERROR_EXPANDING:
                    {
                        activity.hideRefreshProgress();
                    }
                    break;
                    default:
                        break;
                }
            }
        }
    }
}
