package com.brivitro.classic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Service connection class for audio playback service
 */
final class PlaybackServiceConnection5 implements ServiceConnection {

    final Radio116840 radio;

    PlaybackServiceConnection5(Radio116840 radio) {
        this.radio = radio;
    }

    /**
     * Connection handler for audio service
     *
     * @param component ComponentName
     * @param binder    IBinder
     */
    @Override
    public void onServiceConnected(ComponentName component,
                                   IBinder binder) {

        // The binder must be a WeakBinder wrapping an AudioService; any other binder makes this
        // cast throw ClassCastException.
        this.radio.audioService = (AudioService) ((WeakBinder) binder).getTarget();
        this.radio.serviceBound = true;

        this.radio.updateNowPlaying();

        //Update UI
        if ((this.radio.audioService != null) && (this.radio.isPlayerActive()) && (this.radio.audioService.getState() == PlaybackState.Paused)) {
            this.radio.startBlinking();
        }

        //Update playlist
        if ((this.radio.playlist != null) && (this.radio.audioService != null)) {
            final Playlist playlist = this.radio.audioService.getPlaylist();

            // A null or empty service playlist means the service takes this activity's playlist
            // and is refreshed and given the playlist mode with it.
            if ((playlist == null) || (playlist.size() == 0)) {
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.refresh();

                this.radio.audioService.setPlaylistMode(this.radio.getPlaylistMode());
            } else {
                //Another copy of this station's playlist
                if (!this.radio.playlist.isIdentical(playlist) && this.radio.playlist.matches(playlist)) {
                    //Save a reference to the current active playlist
                    this.radio.playlist = playlist;

                    this.radio.audioService.refresh();

                    this.radio.audioService.setPlaylistMode(this.radio.getPlaylistMode());

                    this.radio.getPlaylistMode();

                    // The adapter is moved to the service's playlist instance adopted above, so
                    // list and service share one object.
                    final PlaylistAdapter adapter = (PlaylistAdapter) this.radio.getListAdapter();

                    if (adapter != null) {
                        adapter.setPlaylist(playlist);
                    }
                }
            }

            // If the service playlist is another station's, neither playlist is replaced and the
            // service keeps its own.
            this.radio.getPlaylistMode();

            //Only if first launch
            if (this.radio.firstLaunch) {
                // The list (and its first-launch sync) and the playback line are restored only on
                // first launch, and only when both a playlist and an audio service exist.
                this.radio.refreshList(this.radio.getListView());

                this.radio.updateNowPlaying();
            }
        }
    }

    /**
     * Disconnection handler for audio service
     *
     * @param component ComponentName
     */
    @Override
    public void onServiceDisconnected(ComponentName component) {
        this.radio.serviceBound = false;
    }
}
