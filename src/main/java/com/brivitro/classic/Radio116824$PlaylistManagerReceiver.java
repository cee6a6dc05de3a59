/*
 * Installs playlists produced by the playlist manager service into the owning activity. On
 * PLAYLIST_LOADED or PLAYLIST_EXPANDED it takes the manager's static current playlist, forces
 * repeat off, applies the activity's shuffle mode, syncs it to the audio service and refreshes the
 * list. A loaded playlist is also saved and, when the service holds it paused, restarts the
 * ticker. PLAYLIST_NOT_LOADED falls back to expanding, and both expansion results and expansion
 * errors hide the refresh spinner.
 */
package com.brivitro.classic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116824$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio116824 activity;

    public Radio116824$PlaylistManagerReceiver(Radio116824 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean updateService = true;
        String action = intent.getAction();
        if ("com.brivitro.classic.Radio116824.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed against the activity's previous playlist: the service is not updated when
            // it is missing or already holds a different non-null playlist, so playback of another
            // playlist is left alone.
            if (this.activity.audioService == null || this.activity.audioService.getPlaylist() != null && !this.activity.audioService.getPlaylist().matches(this.activity.playlist)) {
                updateService = false;
            }

            // Repeat is forced OFF, and the shuffle mode is read while activity.playlist still
            // holds the old playlist.
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = this.activity.getShuffleMode();
            Playlist loaded = Radio116824_PlaylistManager.getCurrentPlaylist();
            // A null manager playlist leaves the activity's playlist unchanged.
            if (loaded != null) {
                this.activity.playlist = loaded;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(playlistMode);
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.refreshList(this.activity.getListView());
                this.activity.savePlaylist();
                if (updateService) {
                    // updateService can only be true when audioService is non-null, so no check is
                    // needed here.
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refresh();
                }

                this.activity.updateNowPlaying();
                // Restarts the ticker when the newly installed playlist is the one the service
                // holds paused.
                if (this.activity.audioService != null && this.activity.isPlayingThisPlaylist() && this.activity.audioService.getState() == PlaybackState.Paused) {
                    if (this.activity.progressTicker != null) {
                        this.activity.progressTicker.start();
                    }
                }
            }
        } else {
            if ("com.brivitro.classic.Radio116824.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // With no saved copy, the playlist is rebuilt by expansion, whose
                // PLAYLIST_EXPANDED or ERROR broadcast is handled below.
                this.activity.expandPlaylist();
            } else if ("com.brivitro.classic.Radio116824.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                if (this.activity.audioService == null || this.activity.audioService.getPlaylist() != null && !this.activity.audioService.getPlaylist().matches(this.activity.playlist)) {
                    updateService = false;
                }

                RepeatMode repeatMode = RepeatMode.OFF;
                PlaylistMode playlistMode = this.activity.getShuffleMode();
                Playlist expanded = Radio116824_PlaylistManager.getCurrentPlaylist();
                if (expanded != null) {
                    this.activity.playlist = expanded;
                    this.activity.playlist.setRepeatMode(repeatMode);
                    this.activity.playlist.setPlaylistMode(playlistMode);
                    this.activity.syncServicePlaylist(this.activity.playlist);
                    this.activity.refreshList(this.activity.getListView());
                    if (updateService) {
                        this.activity.audioService.setPlaylist(this.activity.playlist);
                        this.activity.audioService.refresh();
                    }
                }

                // Progress is hidden even when the manager had no playlist, so the spinner does
                // not stay.
                this.activity.hideProgress();
            } else if (!"com.brivitro.classic.Radio116824.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                if ("com.brivitro.classic.Radio116824.PlaylistManager.broadcast.ERROR".equals(action)) {
                    String status = intent.getStringExtra("com.brivitro.classic.PlaylistManager.extra.STATUS");
                    if (status != null) {
                        PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                        switch (playlistStatus) {
                            // Only an expansion error hides the spinner; other statuses are
                            // ignored.
                            case ERROR_EXPANDING:
                                this.activity.hideProgress();
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }

    }
}
