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

        Radio116842.updateBuffering();

        r__secondary.updatePlayButtons();

        if (r__secondary.audioService != null) {
            if (r__secondary.isPlayerActive()) {
                PlaybackState state = r__secondary.audioService.getState();
                // A paused player shows the play icon.
                if (state == PlaybackState.Paused) {
                    r__secondary.showPlayIcon();
                }
            }
        }

        if (r__secondary.playlist != null && r__secondary.audioService != null) {
            Playlist audioPlaylist = r__secondary.audioService.getPlaylist();

            // An empty or missing service playlist gets this screen's playlist. setPlaylist comes
            // before restore so restore works on that list.
            if (audioPlaylist == null || audioPlaylist.size() == 0) {
                r__secondary.audioService.setPlaylist(r__secondary.playlist);
                r__secondary.audioService.restore();
                r__secondary.audioService.setRepeatMode(Radio116842.getRepeatMode());
            }
            else {
                // Otherwise the service's playlist wins, and the adapter is pointed at it so the
                // list matches.
                if (r__secondary.playlist.isDifferentFrom(audioPlaylist)) {
                    r__secondary.playlist = audioPlaylist;
                    r__secondary.audioService.restore();
                    r__secondary.audioService.setRepeatMode(Radio116842.getRepeatMode());
                    Radio116842.getRepeatMode();
                    PlaylistAdapter adapter = (PlaylistAdapter) r__secondary.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(audioPlaylist);
                    }
                }
            }

            Radio116842.getRepeatMode();
            // Refreshes history and cache states only when a refresh was requested.
            if (r__secondary.needsListRefresh) {
                r__secondary.updateHistoryList();
                r__secondary.refreshCacheStates();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        r__secondary.serviceBound = false;
    }
}
