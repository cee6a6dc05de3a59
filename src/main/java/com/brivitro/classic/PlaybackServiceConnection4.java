/*
 * Connects a Radio116830 to the playback service and reconciles the two playlists. On connect it
 * stores the unwrapped service, sets serviceBound, refreshes the now-playing display and starts
 * the time blink when a paused playlist is loaded. If the service holds a matching non-empty
 * playlist, the activity adopts the service's instance and hands it to the list adapter. If the
 * service holds none, the activity's playlist is pushed to it, and a non-matching one is left
 * alone. Disconnect only clears serviceBound, leaving audioService set.
 */
package com.brivitro.classic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection4 implements ServiceConnection {
    final Radio116830 radio;

    PlaybackServiceConnection4(Radio116830 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder binder) {
        radio.audioService = (AudioService) ((WeakBinder) binder).getTarget();
        radio.serviceBound = true;
        radio.updateNowPlaying();
        if (radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getState() == PlaybackState.Paused) {
            radio.startTimeBlinking();
        }
        if (radio.playlist != null && radio.audioService != null) {
            Playlist servicePlaylist = radio.audioService.getPlaylist();
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                if (radio.playlist.matches(servicePlaylist)) {
                    radio.playlist = servicePlaylist;
                    radio.audioService.refresh();
                    // The activity's playlist mode is pushed to the service in both branches,
                    // after refresh.
                    radio.audioService.setPlaylistMode(radio.getPlaylistMode());
                    radio.getPlaylistMode();
                    PlaylistAdapter listAdapter = (PlaylistAdapter) this.radio.getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refresh();
                radio.audioService.setPlaylistMode(radio.getPlaylistMode());
            }
            radio.getPlaylistMode();
            // The list and the now-playing display are rebuilt again only while firstStart is set.
            if (radio.firstStart) {
                radio.refreshList(radio.getListView());
                radio.updateNowPlaying();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        radio.serviceBound = false;
    }
}
