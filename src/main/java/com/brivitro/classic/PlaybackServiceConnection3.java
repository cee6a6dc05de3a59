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

        Radio116829.refreshPlaybackControls();

        radio.updateProgress();

        // A paused service is restored only while this screen is active.
        if (radio.audioService != null && radio.isActive() && radio.audioService.getState() == PlaybackState.Paused) {
            radio.restorePlayback();
        }

        if (radio.playlist == null) {
            return;
        }

        if (radio.audioService == null) {
            return;
        }

        Playlist servicePlaylist = radio.audioService.getPlaylist();

        // An empty service playlist gets this one. A non-empty one is adopted only when it holds
        // the same items; otherwise both stay as they are.
        if (servicePlaylist == null || servicePlaylist.size() == 0) {
            radio.audioService.setPlaylist(radio.playlist);
            radio.audioService.refreshPlaylist();
            radio.audioService.setSelection(Radio116829.getSelectedPosition());
        } else {
            if (radio.playlist.hasSameItems(servicePlaylist)) {
                // Sharing the service's instance keeps the activity, adapter and service on one
                // playlist object.
                radio.playlist = servicePlaylist;
                radio.audioService.refreshPlaylist();
                radio.audioService.setSelection(Radio116829.getSelectedPosition());
                Radio116829.getSelectedPosition();
                PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
        }

        Radio116829.getSelectedPosition();
        
        // Blinking and progress updates start only on the initial load.
        if (radio.initialLoad) {
            radio.startBlinking();
            radio.startProgressUpdates();
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.serviceBound = false;
    }
}
