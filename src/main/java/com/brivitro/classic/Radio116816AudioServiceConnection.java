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
        radio.audioService = (AudioService) ((WeakBinder) binder).getTarget();
        radio.bound = true;
        radio.updateNowPlaying();
        if (radio.audioService != null && radio.isPlayingThisPlaylist()) {
            PlaybackState playbackState = radio.audioService.getState();
            if (playbackState == PlaybackState.Paused) {
                radio.progressTimer.start();
            }
        }
        if (radio.playlist != null && radio.audioService != null) {
            Playlist serviceList = radio.audioService.getPlaylist();
            // An empty service takes this activity's playlist. Otherwise, if the service holds this
            // station's list, the service's list wins and the adapter is repointed to it.
            if (serviceList == null || serviceList.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refresh();
                radio.audioService.setPlaylistMode(radio.currentPlaybackOrder());
            } else if (radio.playlist.matches(serviceList)) {
                radio.playlist = serviceList;
                radio.audioService.refresh();
                radio.audioService.setPlaylistMode(radio.currentPlaybackOrder());
                radio.currentPlaybackOrder();
                PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(serviceList);
                }
            }
            radio.currentPlaybackOrder();
            // On first start the list position is restored (and track 0 started when the service
            // asks for it, now that the service is there), then the playback line.
            if (radio.initialLoad) {
                radio.populateList(radio.getListView());
                radio.updateNowPlaying();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // Only the flag is cleared; audioService keeps its last reference.
        radio.bound = false;
    }

}
