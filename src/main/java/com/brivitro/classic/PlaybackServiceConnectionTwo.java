/*
 * Connects a Radio116831 to the playback service. On connect it stores the unwrapped service, sets
 * serviceConnected, refreshes the playback UI and starts progressTicker when a paused playlist is
 * loaded. An empty or missing service playlist is replaced with the activity's. A matching one
 * replaces the activity's own and goes to the list adapter, and a non-matching one is left alone.
 * Disconnect only clears serviceConnected.
 */
package com.brivitro.classic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnectionTwo implements ServiceConnection {
    final Radio116831 radio;

    PlaybackServiceConnectionTwo(Radio116831 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder binder) {
        radio.audioService = (AudioService) ((WeakBinder) binder).getTarget();
        radio.serviceConnected = true;
        radio.refreshPlaybackUi();
        if (radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getState() == PlaybackState.Paused) {
            radio.progressTicker.start();
        }
        if (radio.playlist != null && radio.audioService != null) {
            Playlist playlist = radio.audioService.getPlaylist();
            if (playlist == null || playlist.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refresh();
                radio.audioService.setPlaylistMode(radio.getPlaylistMode());
            } else if (radio.playlist.matches(playlist)) {
                radio.playlist = playlist;
                radio.audioService.refresh();
                radio.audioService.setPlaylistMode(radio.getPlaylistMode());
                radio.getPlaylistMode();
                PlaylistAdapter listAdapter = (PlaylistAdapter) this.radio.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(playlist);
                }
            }
            radio.getPlaylistMode();
            // Without firstLoad the method returns here and skips the list and playback UI
            // refresh.
            if (!radio.firstLoad) {
                return;
            }
            radio.refreshListAdapter(radio.getListView());
            radio.refreshPlaybackUi();
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        radio.serviceConnected = false;
    }
}
