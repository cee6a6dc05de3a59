package com.brivitro.classic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio116822AudioServiceConnection implements ServiceConnection {
    final Radio116822 activity;

    Radio116822AudioServiceConnection(Radio116822 radio116822) {
        activity = radio116822;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a WeakBinder; any other type throws ClassCastException here.
        activity.audioService = (AudioService) ((WeakBinder) service).getTarget();
        activity.serviceBound = true;
        activity.refreshPlaybackUi();
        if (activity.audioService != null && activity.isPlaylistActive() && activity.audioService.getState() == PlaybackState.Paused)
            Radio116822.startTimeBlinking(activity);
        if (activity.playlist != null && activity.audioService != null) {
            Playlist playlist = activity.audioService.getPlaylist();
            // An empty service takes this activity's playlist. Otherwise, when the service holds
            // another copy of this station's list, the activity adopts the service's instance and
            // the adapter is repointed to it.
            if (playlist == null || playlist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refresh();
                activity.audioService.setRepeatMode(Radio116822.getDefaultRepeatMode());
            } else if (!activity.playlist.isIdentical(playlist) && activity.playlist.matches(playlist)) {
                activity.playlist = playlist;
                activity.audioService.refresh();
                activity.audioService.setRepeatMode(Radio116822.getDefaultRepeatMode());
                PlaylistAdapter playlistadapter = (PlaylistAdapter) activity.getListAdapter();
                if (playlistadapter != null)
                    playlistadapter.setPlaylist(playlist);
            }
            // The list position (and a first track when the service is idle or plays another
            // list) is restored only on first launch, after the playlists agree.
            if (activity.firstLoad) {
                Radio116822.updateList(activity, activity.getListView());
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only the bound flag is cleared; audioService keeps its reference.
        activity.serviceBound = false;
    }
}
