package com.brivitro.classic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On bind, adopts the service and resumes playback if this playlist was paused in it.
 */
final class Radio116817AudioServiceConnection implements ServiceConnection {

    final Radio116817 radio;

    Radio116817AudioServiceConnection(Radio116817 r) {
        radio = r;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder binder) {
        radio.audioService = (AudioService) ((ServiceBinder) binder).getTarget();
        radio.serviceBound = true;
        Radio116817.updateState();
        radio.refreshPlaybackUi();
        if (radio.audioService != null && radio.isPlaylistActive()) {
            PlaybackState playbackState = radio.audioService.getPlaybackState();
            if (playbackState == PlaybackState.Paused) {
                Radio116817.resumePlayback(radio);
            }
        }
        if (radio.playlist != null && radio.audioService != null) {
            Playlist serviceList = radio.audioService.getPlaylist();
            // An empty service takes this activity's playlist. Otherwise, if replaceIfChanged
            // reports a difference, the service's list wins and the adapter is repointed to it.
            if (serviceList == null || serviceList.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refresh();
                radio.audioService.setPlaybackOrder(Radio116817.currentPlaybackOrder());
            } else if (radio.playlist.replaceIfChanged(serviceList)) {
                radio.playlist = serviceList;
                radio.audioService.refresh();
                radio.audioService.setPlaybackOrder(Radio116817.currentPlaybackOrder());
                Radio116817.currentPlaybackOrder();
                PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(serviceList);
                }
            }
            Radio116817.currentPlaybackOrder();
            // Download state is reset and the cache refreshed only when needsInitialSync is set.
            if (radio.needsInitialSync) {
                Radio116817.clearDownloadState(radio);
                Radio116817.refreshCacheState(radio);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // Only the flag is cleared; audioService keeps its last reference.
        radio.serviceBound = false;
    }

}
