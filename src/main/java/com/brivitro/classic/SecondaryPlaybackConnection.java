package com.brivitro.classic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection to the audio service; aligns its playlist with this screen's when binding.
 */
final class SecondaryPlaybackConnection implements ServiceConnection {
    private final Radio116842 radio;

    SecondaryPlaybackConnection(Radio116842 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        WeakBinder binder = (WeakBinder) service;
        radio.audioService = (AudioService) binder.getTarget();
        // Set before the UI updates below.
        radio.serviceBound = true;

        Radio116842.isSeekBarEnabled();

        radio.refreshPlayerUi();

        if (radio.audioService != null) {
            if (radio.isPlayerActive()) {
                PlaybackState state = radio.audioService.getState();
                // A paused player blinks its time (refreshPlayerUi already shows the play icon).
                if (state == PlaybackState.Paused) {
                    Radio116842.startBlinking(radio);
                }
            }
        }

        if (radio.playlist != null && radio.audioService != null) {
            Playlist audioPlaylist = radio.audioService.getPlaylist();

            // An empty or missing service playlist gets this screen's playlist. setPlaylist comes
            // before refresh so refresh works on that list.
            if (audioPlaylist == null || audioPlaylist.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refresh();
                radio.audioService.setRepeatMode(Radio116842.defaultRepeatMode());
            }
            else {
                // Otherwise the service's playlist wins when it is another copy of this station's
                // list, and the adapter is pointed at it so the list matches.
                if (!radio.playlist.isIdentical(audioPlaylist) && radio.playlist.matches(audioPlaylist)) {
                    radio.playlist = audioPlaylist;
                    radio.audioService.refresh();
                    radio.audioService.setRepeatMode(Radio116842.defaultRepeatMode());
                    Radio116842.defaultRepeatMode();
                    PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(audioPlaylist);
                    }
                }
            }

            Radio116842.defaultRepeatMode();
            // On a fresh start the list is refreshed (its position, a first track) once the
            // playlists agree.
            if (radio.needsListRefresh) {
                Radio116842.refreshListView(radio, radio.getListView());
                Radio116842.clearNeedsListRefresh(radio);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.serviceBound = false;
    }
}
