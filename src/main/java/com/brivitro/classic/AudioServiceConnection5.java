package com.brivitro.classic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection5 implements ServiceConnection {
    final Radio116824 radio;

    AudioServiceConnection5(Radio116824 radio116824) {
        radio = radio116824;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a WeakBinder; any other type throws ClassCastException here.
        radio.audioService = (AudioService) ((WeakBinder) service).getTarget();
        radio.serviceBound = true;
        Radio116824.syncPlaybackState();
        radio.updateNowPlaying();
        if (radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.u() == PlaybackState.Paused)
            Radio116824.showPausedState(radio);
        if (radio.playlist != null && radio.audioService != null) {
            Playlist playlist = radio.audioService.t();
            // An empty service takes this activity's playlist. Otherwise, when a() matches, the
            // activity adopts the service's instance and the adapter is repointed to it.
            if (playlist == null || playlist.c() == 0) {
                radio.audioService.a(radio.playlist);
                radio.audioService.b();
                AudioService audioService = radio.audioService;
                audioService.c(Radio116824.getPlaybackMode());
            } else
            if (radio.playlist.a(playlist)) {
                radio.playlist = playlist;
                radio.audioService.b();
                AudioService audioService = radio.audioService;
                audioService.c(Radio116824.getPlaybackMode());
                Radio116824.getPlaybackMode();
                PlaylistAdapter playlistadapter = (PlaylistAdapter)radio.getListAdapter();
                if (playlistadapter != null)
                    playlistadapter.a(playlist);
            }
            Radio116824.getPlaybackMode();
            // Initial state and playback start only on first launch, after the playlist is
            // settled.
            if (radio.firstLaunch) {
                Radio116824.applyInitialState(radio);
                Radio116824.startInitialPlayback(radio);
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only the bound flag is cleared; audioService keeps its reference.
        radio.serviceBound = false;
    }
}
