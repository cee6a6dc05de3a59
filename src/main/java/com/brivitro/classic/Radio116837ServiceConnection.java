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
        Radio116837.getLogTag();
        activity.refreshPlaybackDisplay();
        // A bound service left paused while the playlist is active resumes playback at once.
        if(activity.audioService != null && activity.isPlaylistActive() && activity.audioService.getState() == PlaybackState.Paused)
            activity.startPlayback();
        if(activity.playlist != null && activity.audioService != null)
        {
            Playlist playlist = activity.audioService.getPlaylist();
            // A non-empty service playlist wins; a null or empty one is replaced by the local
            // playlist.
            if(playlist != null && playlist.size() != 0)
            {
                // adopt the service's playlist when it differs from the local one
                if(activity.playlist.differsFrom(playlist))
                {
                    activity.playlist = playlist;
                    activity.audioService.reloadPlaylist();
                    activity.audioService.setClientTag(Radio116837.getClientTag());
                    Radio116837.getClientTag();
                    PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
                    if(adapter != null)
                        adapter.setPlaylist(playlist);
                }
            } else
            {
                // Pushes the local playlist into the service, reloads it and tags it with this
                // client.
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.reloadPlaylist();
                activity.audioService.setClientTag(Radio116837.getClientTag());
            }
            Radio116837.getClientTag();
            // Cache flags and sync run here only when initialSync is set and a local playlist and
            // service exist.
            if(activity.initialSync)
            {
                activity.updateCacheFlags();
                activity.syncCacheService();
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
