/*
 * Installs the playlist that Radio116820_PlaylistManager reports as current once a load or
 * expansion finishes. A loaded playlist gets the default repeat mode and the saved shuffle mode,
 * is synced to the audio service, bound to the list and saved again. An expanded playlist gets the
 * same steps except saving, and the refresh spinner is hidden afterwards. A failed load starts
 * expandPlaylist, whose result comes back as PLAYLIST_EXPANDED, and an ERROR_EXPANDING status also
 * hides the spinner.
 */
package com.brivitro.classic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116820$PlaylistManagerReceiver extends BroadcastReceiver
{
    final Radio116820 activity;

    public Radio116820$PlaylistManagerReceiver(Radio116820 activity1)
    {
        super();
        activity = activity1;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Stays true unless the checks below find the service missing or busy with a different
        // playlist.
        boolean updateService = true;
        String action = intent.getAction();
        if ("com.brivitro.classic.Radio116820.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            // Cleared when no service is bound, or when the service holds a playlist that does not
            // match the activity's current one; a service with no playlist keeps updateService
            // true. The check runs before activity.playlist is replaced.
            if (activity.audioService == null
                    || activity.audioService.getPlaylist() != null
                    && !activity.audioService.getPlaylist().matches(activity.playlist))
            {
                updateService = false;
            }
            // Repeat mode comes from getDefaultRepeatMode, which returns OFF, while the shuffle
            // mode comes from the saved preference through getPlaylistMode.
            RepeatMode repeatMode = Radio116820.getDefaultRepeatMode();
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist loadedPlaylist = Radio116820_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null)
            {
                activity.playlist = loadedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                // syncServicePlaylist may carry the service's current track into the new playlist
                // and copies the service's playback state onto it before the list is rebound.
                activity.syncServicePlaylist(activity.playlist);
                activity.bindListAdapter(activity.getListView());
                // savePlaylist makes this playlist the manager's current one again and starts a
                // SAVE to the playlist file.
                activity.savePlaylist();
                // Reached only with a bound service, because updateService is false whenever
                // audioService is null.
                if (updateService)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                activity.updateNowPlaying();
                // A service that is paused on this playlist keeps its time text blinking after the
                // reload.
                if (activity.audioService != null && activity.isPlaybackActive()
                        && activity.audioService.getState() == PlaybackState.Paused)
                {
                    activity.startTimeBlinking();
                }
            }
        } else
        if ("com.brivitro.classic.Radio116820.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
            // With no stored playlist, expandPlaylist builds one from the track resources; its
            // result arrives later as PLAYLIST_EXPANDED.
            activity.expandPlaylist();
        } else
        if ("com.brivitro.classic.Radio116820.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            if (activity.audioService == null
                    || activity.audioService.getPlaylist() != null
                    && !activity.audioService.getPlaylist().matches(activity.playlist))
            {
                updateService = false;
            }
            RepeatMode repeatMode = Radio116820.getDefaultRepeatMode();
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist loadedPlaylist = Radio116820_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null)
            {
                activity.playlist = loadedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.bindListAdapter(activity.getListView());
                if (updateService)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }
            // The spinner is hidden even when the manager reports no current playlist.
            activity.hideRefreshIndicator();
        } else
        if (!"com.brivitro.classic.Radio116820.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.brivitro.classic.Radio116820.PlaylistManager.broadcast.ERROR".equals(action))
        {
            String status = intent.getStringExtra("com.brivitro.classic.PlaylistManager.extra.STATUS");
            if (status != null)
            {
                // PlaylistStatus.valueOf throws IllegalArgumentException for a status name that is
                // not one of its constants.
                switch (PlaylistStatus.valueOf(status))
                {
                case ERROR_EXPANDING:
                    activity.hideRefreshIndicator();
                    break;

                default:
                    break;
                }
            }
        }
    }
}
