/*
 * Acts on the playlist manager service's result broadcasts. PLAYLIST_LOADED and PLAYLIST_EXPANDED
 * both take the playlist the manager holds through getCurrentPlaylist, force repeat OFF, keep the
 * activity's playlist mode, pass the playlist to the audio service through transferPlaylist and
 * rebuild the list. Only a loaded playlist is saved again and restarts the blink timer when
 * paused. Only an expanded one hides the refresh progress indicator. PLAYLIST_NOT_LOADED starts
 * expandPlaylist, whose result comes back here as PLAYLIST_EXPANDED or ERROR. An ERROR with status
 * ERROR_EXPANDING also hides the indicator.
 */
package com.brivitro.classic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116840$PlaylistManagerReceiver extends BroadcastReceiver
{

    /**
     * The activity whose playlist, list and audio service this receiver updates.
     */
    final Radio116840 activity;

    public Radio116840$PlaylistManagerReceiver(Radio116840 activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if ("com.brivitro.classic.Radio116840.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            boolean updateService;
            // This is computed before activity.playlist is replaced, so it compares the service's
            // playlist with the old one. It is true when the service has no playlist, or has one
            // that matches what the activity was showing.
            if (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist)))
            {
                updateService = true;
            } else
            {
                updateService = false;
            }
            // Repeat is always reset to OFF for a newly loaded playlist. The REPEAT_MODE
            // preference saved by setRepeatMode is not applied here.
            RepeatMode repeatMode = RepeatMode.OFF;
            // This is read before the replacement. getPlaylistMode asks the old activity playlist
            // first, so the mode carries over to the new one.
            PlaylistMode playlistMode = activity.getPlaylistMode();
            // A null playlist means the manager holds nothing. In that case the activity keeps its
            // current playlist and list unchanged.
            Playlist playlist = Radio116840_PlaylistManager.getCurrentPlaylist();
            if (playlist != null)
            {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.transferPlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
                // savePlaylist stores this same playlist as the manager's current one and asks the
                // manager to write it to the JSON file.
                activity.savePlaylist();
                // updateService is only true with a non-null audioService. Setting the playlist
                // again covers the case where transferPlaylist returned before passing it on.
                if (updateService)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                activity.updateNowPlaying();
                // This restores the paused-state timer that STATE_CHANGED would normally start,
                // because a reload does not produce a new state broadcast.
                if (activity.audioService != null && activity.isPlayerActive() && activity.audioService.getState() == PlaybackState.Paused && activity.progressTimer != null)
                {
                    activity.progressTimer.start();
                }
            }
        } else
        if ("com.brivitro.classic.Radio116840.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
            // When nothing could be loaded, the playlist is rebuilt from the resource arrays.
            // expandPlaylist also shows the progress indicator until EXPANDED or ERROR arrives.
            activity.expandPlaylist();
        } else
        if ("com.brivitro.classic.Radio116840.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            boolean updateService;
            // The same test as for PLAYLIST_LOADED, written in negated form. It is false only when
            // there is no service, or the service holds a playlist that does not match the old
            // activity playlist.
            if (activity.audioService == null || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().matches(activity.playlist))
            {
                updateService = false;
            } else
            {
                updateService = true;
            }
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist playlist = Radio116840_PlaylistManager.getCurrentPlaylist();
            if (playlist != null)
            {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.transferPlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
                if (updateService)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }
            // The indicator is hidden even when no playlist arrived, so an expansion that yields
            // nothing still ends the spinner.
            activity.hideProgressIndicator();
        } else
        if (!"com.brivitro.classic.Radio116840.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) && "com.brivitro.classic.Radio116840.PlaylistManager.broadcast.ERROR".equals(action))
        {
            String status = intent.getStringExtra("com.brivitro.classic.PlaylistManager.extra.STATUS");
            if (status != null)
            {
                // An unknown status name makes valueOf throw. Only ERROR_EXPANDING has an effect;
                // other statuses leave the indicator as it is.
                switch (PlaylistStatus.valueOf(status))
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
