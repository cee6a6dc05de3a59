/*
 * Connects the activity to the audio service. On connect it takes the service out of the
 * WeakBinder, refreshes the now-playing display and reconciles the playlists so that the service
 * and the activity hold one shared instance. On disconnect only serviceBound is cleared, and the
 * audioService reference stays set.
 */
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
        // The cast assumes the binder is a WeakBinder; any other binder type throws
        // ClassCastException.
        radio.audioService = (AudioService) ((WeakBinder) service).getTarget();
        radio.serviceBound = true;
        radio.updateNowPlaying();
        // The progress ticker starts only when isPlayingThisPlaylist() holds and the service state
        // is exactly Paused.
        if (radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlaybackState.Paused)
            radio.progressTicker.start();
        if (radio.playlist != null && radio.audioService != null) {
            Playlist playlist = radio.audioService.getPlaylist();
            // An empty service takes this activity's playlist. Otherwise, when it matches, the
            // activity adopts the service's instance and the adapter is repointed to it.
            if (playlist == null || playlist.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refresh();
                radio.audioService.setPlaylistMode(radio.getShuffleMode());
            } else
            if (radio.playlist.matches(playlist)) {
                radio.playlist = playlist;
                radio.audioService.refresh();
                radio.audioService.setPlaylistMode(radio.getShuffleMode());
                radio.getShuffleMode();
                PlaylistAdapter playlistadapter = (PlaylistAdapter)radio.getListAdapter();
                if (playlistadapter != null)
                    playlistadapter.setPlaylist(playlist);
            }
            radio.getShuffleMode();
            // On first launch the list view is refreshed after the playlists are reconciled, so it
            // shows the adopted or handed-over playlist.
            if (radio.firstLaunch) {
                radio.refreshList(radio.getListView());
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        radio.serviceBound = false;
    }
}
