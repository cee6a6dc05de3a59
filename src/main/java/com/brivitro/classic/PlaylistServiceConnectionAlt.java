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
        Radio116839.prepareStatics();
        this.radio.refreshPlaybackUi();
        if (this.radio.audioService != null
                && this.radio.isPlayingPlaylist()
                && this.radio.audioService.getState() == PlaybackState.Paused) {
            Radio116839.refreshPausedState(this.radio);
        }
        // Playlist sync needs both a client playlist and a bound service.
        if (this.radio.playlist == null || this.radio.audioService == null) {
            return;
        }
        Playlist servicePlaylist = this.radio.audioService.getPlaylist();
        // A null or empty service playlist receives the client's playlist. A service playlist with
        // the same items replaces the client's, and the adapter follows it. Any other playlist is
        // left alone.
        if (servicePlaylist == null || servicePlaylist.size() == 0) {
            this.radio.audioService.setPlaylist(this.radio.playlist);
            this.radio.audioService.onPlaylistChanged();
            boolean repeating = Radio116839.getRepeatState();
            this.radio.audioService.setRepeat(repeating);
        } else if (this.radio.playlist.hasSameItems(servicePlaylist)) {
            this.radio.playlist = servicePlaylist;
            this.radio.audioService.onPlaylistChanged();
            boolean repeating = Radio116839.getRepeatState();
            this.radio.audioService.setRepeat(repeating);
            boolean repeating2 = Radio116839.getRepeatState();
            PlaylistAdapter adapter = (PlaylistAdapter) this.radio.getListAdapter();
            if (adapter != null) {
                adapter.setPlaylist(servicePlaylist);
            }
        }
        boolean repeating = Radio116839.getRepeatState();
        // needsInitialSync decides whether the selection is restored and progress updates are
        // scheduled.
        if (this.radio.needsInitialSync) {
            Radio116839.restoreListSelection(this.radio);
            Radio116839.scheduleProgressUpdates(this.radio);
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared. audioService keeps its last reference.
        this.radio.serviceConnected = false;
    }
}
