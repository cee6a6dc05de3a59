/*
 * Holds the AudioService on Radio116832 once it binds, marks it bound and refreshes the screen,
 * resuming when the service is paused on this playlist. It then reconciles playlists: a non-empty
 * service playlist is adopted when updateFrom returns true, and a null or empty one is replaced by
 * the activity's own. Either way the sound type comes from getPlaybackMode. A pending auto-play
 * starts last. Disconnect only clears serviceBound.
 */
package com.brivitro.classic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioServiceConnection implements ServiceConnection
{
    final Radio116832 radio;

    RadioServiceConnection(Radio116832 r)
    {
        this.radio = r;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service)
    {
        AudioService local = (AudioService) ((WeakBinder) service).getTarget();
        this.radio.audioService = local;
        this.radio.serviceBound = true;
        this.radio.refreshState();
        this.radio.updateNowPlaying();
        if (this.radio.audioService != null && this.radio.isServicePlayingPlaylist() && this.radio.audioService.getState() == PlaybackState.Paused) {
            this.radio.resumeFromPaused();
        }
        if (this.radio.playlist != null && this.radio.audioService != null) {
            Playlist serviceList = this.radio.audioService.getPlaylist();
            if (serviceList != null && serviceList.size() != 0) {
                // When updateFrom returns true, the activity adopts the service's list object and
                // points the adapter at it. When it returns false, the activity keeps its own list
                // and the player is not refreshed.
                if (this.radio.playlist.updateFrom(serviceList)) {
                    this.radio.playlist = serviceList;
                    this.radio.audioService.refreshPlayer();
                    AudioService audioService = this.radio.audioService;
                    audioService.setSoundType(this.radio.getPlaybackMode());
                    this.radio.getPlaybackMode();
                    PlaylistAdapter adapter = (PlaylistAdapter) this.radio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(serviceList);
                    }
                }
            } else {
                // The service has no usable playlist, so the activity's list becomes the service's
                // and the player is refreshed to use it.
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.refreshPlayer();
                AudioService audioService = this.radio.audioService;
                audioService.setSoundType(this.radio.getPlaybackMode());
            }
            this.radio.getPlaybackMode();
            // Auto-play is reached only when both the playlist and the service are non-null, after
            // the playlists have been reconciled.
            if (this.radio.autoPlayPending) {
                this.radio.playPendingTrack();
                this.radio.showPlayerControls();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        this.radio.serviceBound = false;
    }
}
