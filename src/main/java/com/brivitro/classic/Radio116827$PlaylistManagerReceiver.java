/*
 * Handles the results of the playlist manager service, which loads, expands and saves this
 * screen's playlist. A loaded or expanded playlist is read from the manager's static current
 * playlist, given the activity's repeat and playlist modes, synced to the audio service and shown
 * in the list. A loaded one is also saved back and the now-playing display refreshed. A missing
 * saved playlist starts an expansion, and the end of an expansion, whether PLAYLIST_EXPANDED or an
 * ERROR_EXPANDING status, hides the refresh progress.
 */
package com.brivitro.classic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116827$PlaylistManagerReceiver extends BroadcastReceiver {
    /**
     * The screen whose playlist, list and service these results update; set once, at construction.
     */
    final Radio116827 activity;

    public Radio116827$PlaylistManagerReceiver(Radio116827 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Whether the new playlist is pushed into the service after syncing; it is cleared below
        // when pushing would replace another playlist.
        boolean attachToService = true;
        String action = intent.getAction();
        if("com.brivitro.classic.Radio116827.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Decided against the activity's old playlist, before it is replaced: a service with
            // no playlist, or one that matches, is attached; a missing service or one holding a
            // different playlist is not.
            if(this.activity.audioService == null || this.activity.audioService.getPlaylist() != null && !this.activity.audioService.getPlaylist().matches(this.activity.playlist)) {
                attachToService = false;
            }

            RepeatMode repeatMode = Radio116827.getRepeatMode();
            PlaylistMode playlistMode = this.activity.getPlaylistMode();
            // The playlist is handed over through the manager's static field rather than the
            // intent; null means nothing arrived and the broadcast changes nothing.
            Playlist playlist = Radio116827_PlaylistManager.getCurrentPlaylist();
            if(playlist != null) {
                this.activity.playlist = playlist;
                // getRepeatMode always returns OFF, so a loaded playlist never keeps the stored
                // repeat preference.
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(playlistMode);
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.refreshList(this.activity.getListView());
                this.activity.savePlaylist();
                // True here only when audioService was non-null at the check above.
                if(attachToService) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refresh();
                }

                this.activity.updateNowPlaying();
                // A paused service playing this playlist gets the blinking time back, since
                // updateNowPlaying does not start it.
                if(this.activity.audioService != null && this.activity.isCurrentPlaylist() && this.activity.audioService.getState() == PlaybackState.Paused) {
                    this.activity.startBlinking();
                }
            }
        } else if("com.brivitro.classic.Radio116827.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            this.activity.expandPlaylist();
        } else if("com.brivitro.classic.Radio116827.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same as the loaded case, except the result is not saved here (the EXPAND request
            // already asks the manager to save after expanding) and progress is hidden even when
            // no playlist came back.
            if(this.activity.audioService == null || this.activity.audioService.getPlaylist() != null && !this.activity.audioService.getPlaylist().matches(this.activity.playlist)) {
                attachToService = false;
            }

            RepeatMode repeatMode = Radio116827.getRepeatMode();
            PlaylistMode playlistMode = this.activity.getPlaylistMode();
            Playlist playlist = Radio116827_PlaylistManager.getCurrentPlaylist();
            if(playlist != null) {
                this.activity.playlist = playlist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(playlistMode);
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.refreshList(this.activity.getListView());
                if(attachToService) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refresh();
                }
            }

            this.activity.hideProgress();
        } else if(!"com.brivitro.classic.Radio116827.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.brivitro.classic.Radio116827.PlaylistManager.broadcast.ERROR".equals(action)) {
            String status = intent.getStringExtra("com.brivitro.classic.PlaylistManager.extra.STATUS");
            if(status != null) {
                // valueOf throws on a status name it does not know; ERROR_EXPANDING is the only
                // status acted on, clearing the progress that expandPlaylist started.
                switch(PlaylistStatus.valueOf(status)) {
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
