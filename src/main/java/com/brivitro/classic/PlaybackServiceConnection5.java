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

        Radio116840.access$3800();

        this.radio.updateNowPlaying();

        //Update UI
        if ((this.radio.audioService != null) && (this.radio.isPlayerActive()) && (this.radio.audioService.getState() == PlaybackState.Paused)) {
            Radio116840.access$6700(this.radio);
        }

        //Update playlist
        if ((this.radio.playlist != null) && (this.radio.audioService != null)) {
            final Playlist playlist = this.radio.audioService.getPlaylist();

            // A null or empty service playlist means the service takes this activity's playlist
            // and is prepared and configured with it.
            if ((playlist == null) || (playlist.size() == 0)) {
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.preparePlaylist();

                this.radio.audioService.configure(Radio116840.access$4600());
            } else {
                //Compare playlist items
                if (this.radio.playlist.hasSameItems(playlist)) {
                    //Save a reference to the current active playlist
                    this.radio.playlist = playlist;

                    this.radio.audioService.preparePlaylist();

                    this.radio.audioService.configure(Radio116840.access$4600());

                    Radio116840.access$4600();

                    // The adapter is moved to the service's playlist instance adopted above, so
                    // list and service share one object.
                    final PlaylistAdapter adapter = (PlaylistAdapter) this.radio.getListAdapter();

                    if (adapter != null) {
                        adapter.setPlaylist(playlist);
                    }
                }
            }

            // If the service playlist holds different items, neither playlist is replaced and the
            // service keeps its own.
            Radio116840.access$4600();

            //Only if first launch
            if (this.radio.firstLaunch) {
                // These two calls run only on first launch, and only when both a playlist and an
                // audio service exist.
                Radio116840.access$7300(this.radio);

                Radio116840.access$7400(this.radio);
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
