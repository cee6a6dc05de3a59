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

        this.radio.updateNowPlaying();

        if (this.radio.audioService != null && this.radio.isPlaylistActive() && this.radio.audioService.getState() == PlaybackState.Paused) {
            this.radio.startBlinking();
        }

        // A null or empty service playlist receives the client's playlist. Another copy of this
        // station's list replaces the client's, so both share one instance and the adapter follows it. Any other
        // playlist leaves both sides unchanged.
        if (this.radio.playlist != null && this.radio.audioService != null) {
            Playlist servicePlaylist = this.radio.audioService.getPlaylist();
            boolean hasClientPlaylist = servicePlaylist != null && servicePlaylist.size() != 0;
            if (!hasClientPlaylist) {
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.refresh();
                this.radio.audioService.setRepeatMode(this.radio.playlist.getRepeatMode());
            } else if (!this.radio.playlist.isIdentical(servicePlaylist) && this.radio.playlist.matches(servicePlaylist)) {
                this.radio.playlist = servicePlaylist;
                this.radio.audioService.refresh();
                this.radio.audioService.setRepeatMode(this.radio.playlist.getRepeatMode());
                this.radio.getPlaylistMode();
                PlaylistAdapter pa = (PlaylistAdapter) this.radio.getListAdapter();
                if (pa != null) {
                    pa.setPlaylist(servicePlaylist);
                }
            }
            this.radio.getPlaylistMode();
            // On a fresh start the list is restored (its first track started when the service is idle)
            // and the playback line refreshed.
            if (this.radio.restoreSelection) {
                this.radio.refreshList(this.radio.getListView());
                this.radio.updateNowPlaying();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared. audioService keeps its last reference.
        this.radio.serviceBound = false;
    }
}
