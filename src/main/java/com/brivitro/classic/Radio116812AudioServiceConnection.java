package com.brivitro.classic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio116812AudioServiceConnection
        implements ServiceConnection
{
    Radio116812AudioServiceConnection( final Radio116812 activity )
    {
        this.activity = activity;
    }


    final Radio116812 activity;


    /**
     * Stores the service, refreshes the now-playing line, shows a paused list as paused, then makes
     * the two playlists agree before the first-start restore.
     */
    public final void onServiceConnected( final ComponentName className, final IBinder service )
    {
        activity.audioService = (AudioService) ( (WeakBinder) service ).getTarget();
        activity.serviceBound = true;
        activity.updateNowPlaying();

        if ( activity.isPlayingFromPlaylist() && activity.audioService.isPaused() )
        {
            activity.startBlinking();
        }

        if ( activity.playlist != null && activity.audioService != null )
        {
            // The service takes this list unless it plays another station's list (see
            // syncServicePlaylist).
            activity.syncServicePlaylist( activity.playlist );

            // The list position (and a first track when the service plays another list) is
            // restored only on first start, after the playlists agree.
            if ( activity.firstLoad )
            {
                activity.refreshList( activity.getListView() );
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
