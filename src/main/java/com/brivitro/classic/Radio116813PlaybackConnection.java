package com.brivitro.classic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio116813PlaybackConnection
        implements ServiceConnection
{
    Radio116813PlaybackConnection( final Radio116813 activity )
    {
        this.activity = activity;
    }


    final Radio116813 activity;


    /**
     * Stores the service, refreshes the UI, shows a paused playlist as paused, then makes the two
     * playlists agree before any first-start restore.
     */
    public final void onServiceConnected( final ComponentName className, final IBinder service )
    {
        activity.audioService = (AudioService) ( (WeakBinder) service ).getTarget();
        activity.serviceBound = true;
        activity.refreshPlaybackUi();

        if ( activity.audioService != null && activity.isPlayingPlaylist() )
        {
            final PlaybackState playerState = activity.audioService.getState();

            // Only Paused blinks the time; other states are left alone.
            if ( playerState == PlaybackState.Paused && activity.progressUpdater != null )
            {
                activity.progressUpdater.start();
            }
        }

        if ( activity.playlist != null && activity.audioService != null )
        {
            final Playlist mostRecentPlaylist = activity.audioService.getPlaylist();

            // A missing or empty service playlist counts as not set, so the activity's playlist is
            // handed over instead.
            if ( mostRecentPlaylist != null && mostRecentPlaylist.size() != 0 )
            {
                if ( !activity.playlist.isIdentical( mostRecentPlaylist ) && activity.playlist.matches( mostRecentPlaylist ) )
                {
                    // When the service holds another copy of this station's playlist, the
                    // service's copy replaces the activity's; another station's list is left alone.
                    activity.playlist = mostRecentPlaylist;

                    activity.audioService.refresh();
                    activity.audioService.setPlaylistMode( activity.getPlaylistMode() );
                    activity.getPlaylistMode();

                    // Hand the service's playlist to the list adapter.
                    final PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                    if ( adapter != null )
                    {
                        adapter.setPlaylist( mostRecentPlaylist );
                    }
                }
            }
            else
            {
                // The service has no playlist yet; hand it ours.
                activity.audioService.setPlaylist( activity.playlist );
                activity.audioService.refresh();
                activity.audioService.setPlaylistMode( activity.getPlaylistMode() );
            }

            activity.getPlaylistMode();

            // List and playback UI are restored only on first start, after the playlists agree.
            if ( activity.firstStart )
            {
                activity.updateListView( activity.getListView() );
                activity.refreshPlaybackUi();
            }
        }
    }


    /**
     * Only clears serviceBound; audioService keeps its last reference.
     */
    public final void onServiceDisconnected( final ComponentName className )
    {
        activity.serviceBound = false;
    }
}
