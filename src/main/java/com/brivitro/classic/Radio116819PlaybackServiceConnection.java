package com.brivitro.classic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * {@link ServiceConnection} implementation for the playback service.
 */
final class Radio116819PlaybackServiceConnection implements ServiceConnection {

    /**
     * Outer instance.
     */
    final Radio116819 radio;

    Radio116819PlaybackServiceConnection(Radio116819 radio) {
        this.radio = radio;
    }

    /**
     * Keeps the service and refreshes the controls; the time blinks again when this playlist is
     * paused. Then the two playlists are made to agree: another copy of this playlist in the
     * service is adopted, a service without a playlist gets the activity's, and a service playing
     * another station's playlist keeps it. On the first start the list is bound again, now that the
     * service is there (track 0 plays when the service is idle).
     */
    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.radio.audioService = (AudioService) ((WeakBinder) service).getTarget();
        this.radio.bound = true;
        this.radio.refreshPlaybackUi();

        final AudioService audioService = this.radio.audioService;
        if (audioService != null && this.radio.isPlayingPlaylist()
                && audioService.getState() == PlaybackState.Paused && this.radio.refreshTimer != null) {
            this.radio.refreshTimer.start();
        }

        if (this.radio.playlist != null && audioService != null) {
            Playlist serviceList = audioService.getPlaylist();
            if (serviceList != null && serviceList.size() != 0) {
                if (!this.radio.playlist.isIdentical(serviceList) && this.radio.playlist.matches(serviceList)) {
                    this.radio.playlist = serviceList;
                    audioService.refresh();
                    audioService.setPlaylistMode(this.radio.getPlaylistMode());
                    PlaylistAdapter adapter = (PlaylistAdapter) this.radio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(serviceList);
                    }
                }
            } else {
                audioService.setPlaylist(this.radio.playlist);
                audioService.refresh();
                audioService.setPlaylistMode(this.radio.getPlaylistMode());
            }
            if (this.radio.firstLoad) {
                this.radio.updateListAdapter(this.radio.getListView());
                this.radio.firstLoad = false;
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.radio.bound = false;
    }
}
