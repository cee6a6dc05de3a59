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
     * Stores the service, refreshes the UI, resumes a paused playlist, then makes the two
     * playlists agree before any first-start restore.
     */
    public final void onServiceConnected( final ComponentName className, final IBinder service )
    {
        activity.audioService = (AudioService) ( (WeakBinder) service ).getTarget();
        activity.serviceBound = true;
        Radio116813.logPlayerState();
        activity.refreshPlaybackUi();

        if ( activity.audioService != null && activity.isPlayingPlaylist() )
        {
            final PlaybackState playerState = activity.audioService.getState();

            // Only Paused is resumed; other states are left alone.
            if ( playerState == PlaybackState.Paused )
            {
                Radio116813.resumePlayback( activity );
            }
        }

        if ( activity.playlist != null && activity.audioService != null )
        {
            final Playlist mostRecentPlaylist = activity.audioService.getPlaylist();

            // A missing or empty service playlist counts as not set, so the activity's playlist is
            // handed over instead.
            if ( mostRecentPlaylist != null && mostRecentPlaylist.size() != 0 )
            {
                if ( activity.playlist.differsFrom( mostRecentPlaylist ) )
                {
                    // When both playlists are non-empty and differ, the service's playlist
                    // replaces the activity's.
                    activity.playlist = mostRecentPlaylist;

                    activity.audioService.playlistUpdated();
                    activity.audioService.setPlaylistKey( Radio116813.getPlaylistKey() );
                    Radio116813.getPlaylistKey();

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
                activity.audioService.playlistUpdated();
                activity.audioService.setPlaylistKey( Radio116813.getPlaylistKey() );
            }

            Radio116813.getPlaylistKey();

            // List and playback UI are restored only on first start, after the playlists agree.
            if ( activity.firstStart )
            {
                Radio116813.restoreListState( activity );
                Radio116813.restorePlaybackUi( activity );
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
