package com.brivitro.classic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio116836PlayerConnection implements ServiceConnection {
    final Radio116836 radio;

    Radio116836PlayerConnection(Radio116836 radio) {
        this.radio = radio;
    }

    /**
     * The binder must be a WeakBinder, and the service is its target. The checks below allow that
     * target to be null.
     */
    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        this.radio.audioService = (AudioService)((WeakBinder)service).getTarget();
        this.radio.bound = true;
        Radio116836.syncPlaybackState();
        this.radio.refreshPlaybackUi();
        // Resumes only if the service is paused on this activity's list.
        if (this.radio.audioService != null && this.radio.isPlayingFromPlaylist() && this.radio.audioService.getPlaybackState() == PlaybackState.Paused) {
            this.radio.resumePlayback();
        }
        // Without both a playlist and a service, reconciliation and state restore are skipped.
        if (this.radio.playlist == null || this.radio.audioService == null) {
            return;
        }
        Playlist servicePlaylist = this.radio.audioService.getPlaylist();
        // A missing or empty service playlist is replaced with ours. Otherwise ours adopts the
        // service's when updateFrom reports a change, and the adapter follows.
        if (servicePlaylist == null || servicePlaylist.size() == 0) {
            this.radio.audioService.setPlaylist(this.radio.playlist);
            this.radio.audioService.reloadPlaylist();
            this.radio.audioService.setPlaybackMode(Radio116836.getPlaybackMode());
        } else if (this.radio.playlist.updateFrom(servicePlaylist)) {
            this.radio.playlist = servicePlaylist;
            this.radio.audioService.reloadPlaylist();
            this.radio.audioService.setPlaybackMode(Radio116836.getPlaybackMode());
            Radio116836.getPlaybackMode();
            PlaylistAdapter adapter = (PlaylistAdapter)this.radio.getListAdapter();
            if (adapter != null) {
                adapter.setPlaylist(servicePlaylist);
            }
        }
        Radio116836.getPlaybackMode();
        // Restore runs after reconciliation so the list position applies to the final playlist.
        if (this.radio.firstLoad) {
            this.radio.applyRestoredState();
            this.radio.restoreListPosition();
        }
    }

    /**
     * Only clears bound; audioService keeps its last value.
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {
        this.radio.bound = false;
    }
}
