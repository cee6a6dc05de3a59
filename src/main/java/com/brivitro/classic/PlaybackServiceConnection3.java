/*
 * Binds a Radio116829 screen to the playback service and brings the two playlists into agreement.
 * On connect it stores the service, updates the progress display, and starts the time blink if the
 * service is paused on this screen's list. It then hands the screen's list to an empty service,
 * or, when both lists match, adopts the service's list in the screen and its adapter. Disconnect
 * only clears the bound flag.
 */
package com.brivitro.classic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection3 implements ServiceConnection {
    final Radio116829 radio;

    PlaybackServiceConnection3(Radio116829 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        WeakBinder binder = (WeakBinder) service;
        radio.audioService = (AudioService) binder.getTarget();
        radio.serviceBound = true;

        // The first progress update runs before any playlist sync, so it reflects whatever the
        // service held at bind time.
        radio.updateProgress();

        // A paused service shows as paused (the time blinks) only while it plays this screen's list.
        if (radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getState() == PlaybackState.Paused) {
            Radio116829.startTimeFade(radio);
        }

        // With no screen playlist nothing is synced, and the initial-load restore at the end is
        // skipped too.
        if (radio.playlist == null) {
            return;
        }

        if (radio.audioService == null) {
            return;
        }

        Playlist servicePlaylist = radio.audioService.getPlaylist();

        // An empty or missing service list is replaced by the screen's, then refreshed and given
        // the default repeat mode.
        if (servicePlaylist == null || servicePlaylist.size() == 0) {
            radio.audioService.setPlaylist(radio.playlist);
            radio.audioService.refresh();
            radio.audioService.setRepeatMode(Radio116829.getDefaultRepeatMode());
        } else {
            // A service list that does not match is left alone, so the screen and the service each
            // keep their own list.
            if (radio.playlist.matches(servicePlaylist)) {
                // The screen now holds the same Playlist reference as the service, and the adapter
                // is pointed at it as well.
                radio.playlist = servicePlaylist;
                radio.audioService.refresh();
                radio.audioService.setRepeatMode(Radio116829.getDefaultRepeatMode());
                Radio116829.getDefaultRepeatMode();
                PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
        }

        Radio116829.getDefaultRepeatMode();
        
        // The list (its position, a first track) and the progress are restored only on the
        // initial load, after the playlists agree.
        if (radio.initialLoad) {
            Radio116829.showList(radio, radio.getListView());
            radio.updateProgress();
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.serviceBound = false;
    }
}
