package com.brivitro.classic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection implements ServiceConnection {
    final Radio116823 radio;

    PlayerServiceConnection(Radio116823 radio116823) {
        radio = radio116823;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a WeakBinder; any other type throws ClassCastException here.
        radio.audioService = (AudioService) ((WeakBinder) service).getTarget();
        radio.serviceBound = true;
        radio.updateNowPlaying();
        if (radio.audioService != null && radio.isPlayingCurrentPlaylist() && radio.audioService.getState() == PlaybackState.Paused)
            Radio116823.startBlinking(radio);
        if (radio.playlist != null && radio.audioService != null) {
            Playlist playlist = radio.audioService.getPlaylist();
            // An empty service takes this activity's playlist. Otherwise, when the service holds
            // another copy of this station's list, the activity adopts the service's instance and
            // the adapter is repointed to it.
            if (playlist == null || playlist.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refresh();
                radio.audioService.setRepeatMode(Radio116823.getDefaultRepeatMode());
            } else if (!radio.playlist.isIdentical(playlist) && radio.playlist.matches(playlist)) {
                radio.playlist = playlist;
                radio.audioService.refresh();
                radio.audioService.setRepeatMode(Radio116823.getDefaultRepeatMode());
                PlaylistAdapter playlistadapter = (PlaylistAdapter) radio.getListAdapter();
                if (playlistadapter != null)
                    playlistadapter.setPlaylist(playlist);
            }
            // The list position (and a first track when the service is idle or plays another
            // list) is restored only on first launch, after the playlists agree.
            if (radio.initialLoad) {
                Radio116823.refreshList(radio, radio.getListView());
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only the bound flag is cleared; audioService keeps its reference.
        radio.serviceBound = false;
    }
}
