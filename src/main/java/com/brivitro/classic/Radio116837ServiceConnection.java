package com.brivitro.classic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio116837ServiceConnection
    implements ServiceConnection
{

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        // The binder must be a WeakBinder; any other binder fails this cast.
        activity.audioService = (AudioService)((WeakBinder)binder).getTarget();
        activity.isServiceBound = true;
        activity.refreshPlaybackDisplay();
        // A bound service left paused while the playlist is active makes the time blink.
        if(activity.audioService != null && activity.isPlaylistActive() && activity.audioService.getState() == PlaybackState.Paused)
            activity.progressTimer.start();
        if(activity.playlist != null && activity.audioService != null)
        {
            Playlist playlist = activity.audioService.getPlaylist();
            // A non-empty service playlist is adopted when it is a copy of the local one; a null or
            // empty one is replaced by the local playlist.
            if(playlist != null && playlist.size() != 0)
            {
                // adopt the service's list when it is another copy of this station's list
                if(!activity.playlist.isIdentical(playlist) && activity.playlist.matches(playlist))
                {
                    activity.playlist = playlist;
                    activity.audioService.refresh();
                    activity.audioService.setPlaylistMode(activity.getPlaylistMode());
                    activity.getPlaylistMode();
                    PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
                    if(adapter != null)
                        adapter.setPlaylist(playlist);
                }
            } else
            {
                // Pushes the local playlist into the service, reloads it and hands it this screen's
                // playlist mode.
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refresh();
                activity.audioService.setPlaylistMode(activity.getPlaylistMode());
            }
            activity.getPlaylistMode();
            // On a fresh start the list is restored (and its first track started when the service is
            // idle) once a local playlist and the service exist.
            if(activity.initialSync)
            {
                activity.updateListAdapter(activity.getListView());
                activity.refreshPlaybackDisplay();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        // Only the bound flag is cleared; audioService keeps its last reference.
        activity.isServiceBound = false;
    }

    Radio116837ServiceConnection(Radio116837 activity)
    {
        this.activity = activity;
    }

    final Radio116837 activity;
}
