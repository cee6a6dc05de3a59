package com.brivitro.classic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * {@link ServiceConnection} implementation for the playback service.
 */
final class Radio116818PlaybackServiceConnection implements ServiceConnection {

    /**
     * Outer instance.
     */
    final Radio116818 radio;

    /**
     * C'tor.
     */
    Radio116818PlaybackServiceConnection(Radio116818 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a WeakBinder wrapping an AudioService, or these casts throw.
        this.radio.audioService = (AudioService) ((WeakBinder) service).getTarget();
        this.radio.serviceConnected = true;
        this.radio.updateNowPlayingUi();

        if (this.radio.audioService != null) {
            // A playlist that is paused in the service gets its paused state restored on
            // reconnect.
            if (this.radio.isPlayingPlaylist()) {
                final boolean paused = this.radio.audioService.getState() == PlaybackState.Paused;
                if (paused) {
                    Radio116818.startTimeBlink(this.radio);
                }
            }
        }

        if (this.radio.playlist != null) {
            if (this.radio.audioService != null) {
                Playlist serviceList = this.radio.audioService.getPlaylist();
                // A non-empty service playlist is adopted, with the adapter switched to it, only
                // when it is another copy of this station's playlist. An empty or null one is
                // replaced by the activity's playlist.
                if ((serviceList != null) && (serviceList.size() != 0)) {
                    if (!this.radio.playlist.isIdentical(serviceList) && this.radio.playlist.matches(serviceList)) {
                        this.radio.playlist = serviceList;
                        this.radio.audioService.refresh();
                        this.radio.audioService.setPlaylistMode(this.radio.getPlaylistMode());
                        this.radio.getPlaylistMode();
                        PlaylistAdapter adapter = (PlaylistAdapter) this.radio.getListAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(serviceList);
                        }
                    }
                } else {
                    this.radio.audioService.setPlaylist(this.radio.playlist);
                    this.radio.audioService.refresh();
                    this.radio.audioService.setPlaylistMode(this.radio.getPlaylistMode());
                }
                this.radio.getPlaylistMode();

                // On the first start the list is bound again now that the service is there (track 0
                // plays when the service is idle), only when the activity has a playlist.
                if (this.radio.initialLoad) {
                    Radio116818.refreshList(this.radio, this.radio.getListView());
                    this.radio.initialLoad = false;
                }
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.radio.serviceConnected = false;
    }
}
