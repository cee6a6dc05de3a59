package com.brivitro.classic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection to the audio service; aligns its playlist with this screen's when binding.
 */
final class SecondaryPlaybackConnection implements ServiceConnection {
    private final Radio116842 r__secondary;

    SecondaryPlaybackConnection(Radio116842 secondary) {
        super();
        r__secondary = secondary;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        WeakBinder binder = (WeakBinder) service;
        r__secondary.audioService = (AudioService) binder.getTarget();
        // Set before the UI updates below.
        r__secondary.serviceBound = true;

        Radio116842.isSeekBarEnabled();

        r__secondary.refreshPlayerUi();

        if (r__secondary.audioService != null) {
            if (r__secondary.isPlayerActive()) {
                PlaybackState state = r__secondary.audioService.getState();
                // A paused player blinks its time (refreshPlayerUi already shows the play icon).
                if (state == PlaybackState.Paused) {
                    Radio116842.startBlinking(r__secondary);
                }
            }
        }

        if (r__secondary.playlist != null && r__secondary.audioService != null) {
            Playlist audioPlaylist = r__secondary.audioService.getPlaylist();

            // An empty or missing service playlist gets this screen's playlist. setPlaylist comes
            // before refresh so refresh works on that list.
            if (audioPlaylist == null || audioPlaylist.size() == 0) {
                r__secondary.audioService.setPlaylist(r__secondary.playlist);
                r__secondary.audioService.refresh();
                r__secondary.audioService.setRepeatMode(Radio116842.defaultRepeatMode());
            }
            else {
                // Otherwise the service's playlist wins when it is another copy of this station's
                // list, and the adapter is pointed at it so the list matches.
                if (!r__secondary.playlist.isIdentical(audioPlaylist) && r__secondary.playlist.matches(audioPlaylist)) {
                    r__secondary.playlist = audioPlaylist;
                    r__secondary.audioService.refresh();
                    r__secondary.audioService.setRepeatMode(Radio116842.defaultRepeatMode());
                    Radio116842.defaultRepeatMode();
                    PlaylistAdapter adapter = (PlaylistAdapter) r__secondary.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(audioPlaylist);
                    }
                }
            }

            Radio116842.defaultRepeatMode();
            // On a fresh start the list is refreshed (its position, a first track) once the
            // playlists agree.
            if (r__secondary.needsListRefresh) {
                Radio116842.refreshListView(r__secondary, r__secondary.getListView());
                Radio116842.clearNeedsListRefresh(r__secondary);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        r__secondary.serviceBound = false;
    }
}
