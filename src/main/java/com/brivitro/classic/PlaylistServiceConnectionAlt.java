package com.brivitro.classic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaylistServiceConnectionAlt implements ServiceConnection {
    final Radio116839 radio;

    PlaylistServiceConnectionAlt(Radio116839 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be a WeakBinder wrapping an AudioService, or the cast throws.
        this.radio.audioService = (AudioService) ((WeakBinder) binder).getTarget();
        this.radio.serviceConnected = true;
        this.radio.refreshPlaybackUi();
        if (this.radio.audioService != null
                && this.radio.isPlayingPlaylist()
                && this.radio.audioService.getState() == PlaybackState.Paused) {
            Radio116839.startProgressTimer(this.radio);
        }
        // Playlist sync needs both a client playlist and a bound service.
        if (this.radio.playlist == null || this.radio.audioService == null) {
            return;
        }
        Playlist servicePlaylist = this.radio.audioService.getPlaylist();
        // A null or empty service playlist receives the client's playlist. A service playlist that
        // is another copy of this station's playlist replaces the client's, and the adapter follows
        // it. Any other playlist is left alone.
        if (servicePlaylist == null || servicePlaylist.size() == 0) {
            this.radio.audioService.setPlaylist(this.radio.playlist);
            this.radio.audioService.refresh();
            this.radio.audioService.setPlaylistMode(this.radio.currentPlaylistMode());
        } else if (!this.radio.playlist.isIdentical(servicePlaylist)
                && this.radio.playlist.matches(servicePlaylist)) {
            this.radio.playlist = servicePlaylist;
            this.radio.audioService.refresh();
            this.radio.audioService.setPlaylistMode(this.radio.currentPlaylistMode());
            this.radio.currentPlaylistMode();
            PlaylistAdapter adapter = (PlaylistAdapter) this.radio.getListAdapter();
            if (adapter != null) {
                adapter.setPlaylist(servicePlaylist);
            }
        }
        this.radio.currentPlaylistMode();
        // needsInitialSync decides whether the list (and its first-start sync) is restored and the
        // playback line refreshed.
        if (this.radio.needsInitialSync) {
            this.radio.refreshList(this.radio.getListView());
            this.radio.refreshPlaybackUi();
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared. audioService keeps its last reference.
        this.radio.serviceConnected = false;
    }
}
