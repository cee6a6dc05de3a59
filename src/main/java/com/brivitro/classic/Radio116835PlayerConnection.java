/*
 * Binds this activity to the playback service and reconciles the two playlists. On connect it
 * unwraps the service and refreshes the now-playing UI. It starts the time blink when the service
 * is paused on this list. It then either gives the service our playlist or adopts the service's
 * matching copy. On a first load it also redraws the list view and the now-playing UI.
 */
package com.brivitro.classic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio116835PlayerConnection implements ServiceConnection {
    final Radio116835 radio;

    Radio116835PlayerConnection(Radio116835 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        // The cast requires a WeakBinder whose target is an AudioService.
        this.radio.audioService = (AudioService)((WeakBinder)service).getTarget();
        this.radio.serviceBound = true;
        this.radio.updateNowPlayingUi();
        // The time blinks only if the service is paused on this activity's list.
        if (this.radio.audioService != null && this.radio.isServicePlayingThisList() && this.radio.audioService.getState() == PlaybackState.Paused) {
            // Blinking is started only here, for a connection made while already paused.
            this.radio.startTimeBlinking();
        }
        // With no playlist there is nothing to reconcile, so the method stops after the UI
        // refresh.
        if (this.radio.playlist == null || this.radio.audioService == null) {
            return;
        }
        Playlist servicePlaylist = this.radio.audioService.getPlaylist();
        // A missing or empty service playlist is replaced with ours. Otherwise ours adopts the
        // service's when it is another copy of this station's list, and the adapter follows.
        if (servicePlaylist == null || servicePlaylist.size() == 0) {
            this.radio.audioService.setPlaylist(this.radio.playlist);
            this.radio.audioService.refresh();
            this.radio.audioService.setPlaylistMode(this.radio.getPlaylistMode());
        } else if (!this.radio.playlist.isIdentical(servicePlaylist) && this.radio.playlist.matches(servicePlaylist)) {
            // From here the activity and the service share the service's playlist object, and the
            // adapter is pointed at the same object below.
            this.radio.playlist = servicePlaylist;
            this.radio.audioService.refresh();
            this.radio.audioService.setPlaylistMode(this.radio.getPlaylistMode());
            // getPlaylistMode is called here and again below without using its result.
            this.radio.getPlaylistMode();
            PlaylistAdapter adapter = (PlaylistAdapter)this.radio.getListAdapter();
            if (adapter != null) {
                adapter.setPlaylist(servicePlaylist);
            }
        }
        this.radio.getPlaylistMode();
        // On a first load, the list is redrawn and the now-playing UI refreshed again after the
        // playlists are settled.
        if (this.radio.firstLoad) {
            this.radio.updateListView(this.radio.getListView());
            this.radio.updateNowPlayingUi();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Unlike the cache connection, this leaves audioService holding its last value and changes
        // only serviceBound.
        this.radio.serviceBound = false;
    }
}
