package com.brivitro.classic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On bind, adopts the service and resumes playback if this playlist was paused in it.
 */
final class Radio116816AudioServiceConnection implements ServiceConnection {

    final Radio116816 radio;

    Radio116816AudioServiceConnection(Radio116816 r) {
        radio = r;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder binder) {
        radio.audioService = (AudioService) ((ServiceBinder) binder).getTarget();
        radio.bound = true;
        Radio116816.updateState();
        radio.refreshPlaybackUi();
        if (radio.audioService != null && radio.isPlayingThisPlaylist()) {
            PlaybackState playbackState = radio.audioService.getPlaybackState();
            if (playbackState == PlaybackState.Paused) {
                Radio116816.resumePlayback(radio);
            }
        }
        if (radio.playlist != null && radio.audioService != null) {
            Playlist serviceList = radio.audioService.getPlaylist();
            // An empty service takes this activity's playlist. Otherwise, if replaceIfChanged
            // reports a difference, the service's list wins and the adapter is repointed to it.
            if (serviceList == null || serviceList.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refresh();
                radio.audioService.setPlaybackOrder(Radio116816.currentPlaybackOrder());
            } else if (radio.playlist.replaceIfChanged(serviceList)) {
                radio.playlist = serviceList;
                radio.audioService.refresh();
                radio.audioService.setPlaybackOrder(Radio116816.currentPlaybackOrder());
                Radio116816.currentPlaybackOrder();
                PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(serviceList);
                }
            }
            Radio116816.currentPlaybackOrder();
            // Download state is reset and the cache refreshed only when initialLoad is set.
            if (radio.initialLoad) {
                Radio116816.clearDownloadState(radio);
                Radio116816.refreshCacheState(radio);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // Only the flag is cleared; audioService keeps its last reference.
        radio.bound = false;
    }

}
