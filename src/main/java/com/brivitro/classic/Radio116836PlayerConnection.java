/*
 * Binds this activity to the playback service and reconciles the two playlists. On connect it
 * unwraps the service and refreshes the playback UI. It starts blinking when the service is paused
 * on this activity's list. It then either hands the service mPlaylist or adopts the service's
 * matching copy, setting the repeat mode from defaultRepeatMode each time. A first load also
 * redraws the list and the playback UI.
 */
package com.brivitro.classic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio116836PlayerConnection implements ServiceConnection {
    final Radio116836 radio;

    Radio116836PlayerConnection(Radio116836 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        // The cast requires a WeakBinder whose target is an AudioService.
        this.radio.mAudioService = (AudioService)((WeakBinder)service).getTarget();
        this.radio.bound = true;
        this.radio.refreshPlaybackUi();
        // The time blinks only if the service is paused on this activity's list.
        if (this.radio.mAudioService != null && this.radio.isPlayingFromPlaylist() && this.radio.mAudioService.getState() == PlaybackState.Paused) {
            Radio116836.startBlinking(this.radio);
        }
        // With no playlist there is nothing to reconcile, so the method stops after the UI
        // refresh.
        if (this.radio.mPlaylist == null || this.radio.mAudioService == null) {
            return;
        }
        Playlist servicePlaylist = this.radio.mAudioService.getPlaylist();
        // A missing or empty service playlist is replaced with ours. Otherwise ours adopts the
        // service's when it is another copy of this station's list, and the adapter follows.
        if (servicePlaylist == null || servicePlaylist.size() == 0) {
            this.radio.mAudioService.setPlaylist(this.radio.mPlaylist);
            this.radio.mAudioService.refresh();
            this.radio.mAudioService.setRepeatMode(Radio116836.defaultRepeatMode());
        } else if (!this.radio.mPlaylist.isIdentical(servicePlaylist) && this.radio.mPlaylist.matches(servicePlaylist)) {
            // From here mPlaylist and the service share one playlist object, and the adapter is
            // pointed at the same object below.
            this.radio.mPlaylist = servicePlaylist;
            this.radio.mAudioService.refresh();
            this.radio.mAudioService.setRepeatMode(Radio116836.defaultRepeatMode());
            // defaultRepeatMode is called here and again below without using its result.
            Radio116836.defaultRepeatMode();
            PlaylistAdapter adapter = (PlaylistAdapter)this.radio.getListAdapter();
            if (adapter != null) {
                adapter.setPlaylist(servicePlaylist);
            }
        }
        Radio116836.defaultRepeatMode();
        // On a first load, the list is redrawn and the playback UI refreshed again after the
        // playlists are settled.
        if (this.radio.mFirstLoad) {
            Radio116836.refreshList(this.radio, this.radio.getListView());
            this.radio.refreshPlaybackUi();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // mAudioService keeps its last value; only the bound flag changes here.
        this.radio.bound = false;
    }
}
