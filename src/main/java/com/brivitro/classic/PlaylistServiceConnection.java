package com.brivitro.classic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaylistServiceConnection implements ServiceConnection {
    final Radio116838 radio;

    PlaylistServiceConnection(Radio116838 activity) {
        this.radio = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be a WeakBinder wrapping an AudioService. Any other binder throws
        // ClassCastException here.
        this.radio.audioService = (AudioService) ((WeakBinder) binder).getTarget();
        this.radio.serviceBound = true;

        Radio116838.prepareStatics();

        this.radio.updateNowPlaying();

        if (this.radio.audioService != null && this.radio.isPlaylistActive() && this.radio.audioService.getState() == PlaybackState.Paused) {
            Radio116838.refreshPausedState(this.radio);
        }

        // A null or empty service playlist receives the client's playlist. One with the same items
        // replaces the client's, so both share one instance and the adapter follows it. Any other
        // playlist leaves both sides unchanged.
        if (this.radio.playlist != null && this.radio.audioService != null) {
            Playlist servicePlaylist = this.radio.audioService.getPlaylist();
            boolean hasClientPlaylist = servicePlaylist != null && servicePlaylist.size() != 0;
            if (!hasClientPlaylist) {
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.onPlaylistChanged();
                this.radio.audioService.setRepeat(Radio116838.getRepeatState());
            } else if (this.radio.playlist.hasSameItems(servicePlaylist)) {
                this.radio.playlist = servicePlaylist;
                this.radio.audioService.onPlaylistChanged();
                this.radio.audioService.setRepeat(Radio116838.getRepeatState());
                Radio116838.getRepeatState();
                PlaylistAdapter pa = (PlaylistAdapter) this.radio.getListAdapter();
                if (pa != null) {
                    pa.setPlaylist(servicePlaylist);
                }
            }
            Radio116838.getRepeatState();
            // restoreSelection decides whether the selection is restored and progress updates are
            // scheduled.
            if (this.radio.restoreSelection) {
                Radio116838.restoreListSelection(this.radio);
                Radio116838.scheduleProgressUpdates(this.radio);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared. audioService keeps its last reference.
        this.radio.serviceBound = false;
    }
}
