package com.brivitro.classic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies playlist manager results to the activity: loaded or expanded playlists, a missing saved
 * playlist, and expansion errors.
 */
public class Radio116840$PlaylistManagerReceiver extends BroadcastReceiver
{

    final Radio116840 activity;

    public Radio116840$PlaylistManagerReceiver(Radio116840 radio116840)
    {
        super();
        activity = radio116840;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String s = intent.getAction();
        if ("com.brivitro.classic.Radio116840.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(s))
        {
            boolean flag;
            // Computed before the playlist is replaced. The new playlist goes to the service only
            // if the service holds no playlist or one matching the old activity playlist.
            if (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist)))
            {
                flag = true;
            } else
            {
                flag = false;
            }
            RepeatMode repeatmode = RepeatMode.OFF;
            PlaylistMode playlistmode = activity.getPlaylistMode();
            Playlist playlist = Radio116840_PlaylistManager.getCurrentPlaylist();
            if (playlist != null)
            {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatmode);
                activity.playlist.setPlaylistMode(playlistmode);
                activity.transferPlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
                // Unlike the expanded case, a loaded playlist is saved again here.
                activity.savePlaylist();
                if (flag)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                activity.updateNowPlaying();
                if (activity.audioService != null && activity.isPlayerActive() && activity.audioService.getState() == PlaybackState.Paused && activity.progressTimer != null)
                {
                    activity.progressTimer.start();
                }
            }
        } else
        if ("com.brivitro.classic.Radio116840.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(s))
        {
            // No saved playlist is available, so the playlist is rebuilt by expanding from
            // resources.
            activity.expandPlaylist();
        } else
        if ("com.brivitro.classic.Radio116840.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(s))
        {
            boolean flag;
            if (activity.audioService == null || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().matches(activity.playlist))
            {
                flag = false;
            } else
            {
                flag = true;
            }
            RepeatMode repeatmode1 = RepeatMode.OFF;
            PlaylistMode playlistmode1 = activity.getPlaylistMode();
            Playlist playlist3 = Radio116840_PlaylistManager.getCurrentPlaylist();
            if (playlist3 != null)
            {
                activity.playlist = playlist3;
                activity.playlist.setRepeatMode(repeatmode1);
                activity.playlist.setPlaylistMode(playlistmode1);
                activity.transferPlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
                if (flag)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }
            // The spinner is hidden even when the manager returned no playlist.
            activity.hideProgressIndicator();
        } else
        if (!"com.brivitro.classic.Radio116840.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(s) && "com.brivitro.classic.Radio116840.PlaylistManager.broadcast.ERROR".equals(s))
        {
            String s1 = intent.getStringExtra("com.brivitro.classic.PlaylistManager.extra.STATUS");
            if (s1 != null)
            {
                // The STATUS extra must hold a PlaylistStatus name. Only ERROR_EXPANDING hides the
                // spinner.
                switch (PlaylistStatus.valueOf(s1))
                {
                default:
                    break;

                case ERROR_EXPANDING:
                    activity.hideProgressIndicator();
                    break;
                }
            }
        }
    }
}
