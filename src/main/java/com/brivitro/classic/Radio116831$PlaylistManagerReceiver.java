/*
 * Reacts to the playlist manager's broadcasts by installing the manager's current playlist in the
 * activity and, where it applies, in the audio service. Both LOADED and EXPANDED adopt the shared
 * playlist with repeat off and the activity's playlist mode, pass it to the service and redraw the
 * list. LOADED also saves the playlist, refreshes the playback UI and restarts the blinking when
 * the service is paused. NOT_LOADED starts an expansion, and an expand error hides the refresh
 * spinner.
 */
package com.brivitro.classic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116831$PlaylistManagerReceiver extends BroadcastReceiver {
    /**
     * The activity whose playlist, service reference and list this receiver replaces or refreshes.
     */
    final Radio116831 activity;

    public Radio116831$PlaylistManagerReceiver(Radio116831 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.brivitro.classic.Radio116831.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before activity.playlist is replaced. The service's playlist counts as
            // current when it is null or matches the old activity playlist, and only then is the
            // new playlist set on the service again below.
            boolean audioServicePlaylistIsCurrent =
                (activity.audioService != null) &&
                (
                    (activity.audioService.getPlaylist() == null) ||
                        activity.audioService.getPlaylist().matches(activity.playlist)
                );

            // Repeat is reset to OFF here, whatever the REPEAT_MODE preference holds.
            RepeatMode repeat = RepeatMode.OFF;

            PlaylistMode mode = activity.getPlaylistMode();

            // The manager hands the playlist over through a static slot rather than through the
            // intent. A null slot leaves the activity's playlist unchanged.
            Playlist currentPlaylist = Radio116831_PlaylistManager.getCurrentPlaylist();
            if (currentPlaylist != null) {
                activity.playlist = currentPlaylist;
                activity.playlist.setRepeatMode(repeat);
                activity.playlist.setPlaylistMode(mode);

                // The service gets the new playlist, with its current track carried over, before
                // the list is redrawn with it.
                activity.syncServicePlaylist(activity.playlist);

                activity.refreshListAdapter(activity.getListView());
                activity.savePlaylist();

                if (audioServicePlaylistIsCurrent) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }

                activity.refreshPlaybackUi();

                // A paused service keeps the time still, so the time blinks.
                if (activity.audioService != null && activity.isPlayingPlaylist()) {
                    PlaybackState playerState = activity.audioService.getState();
                    if (playerState == PlaybackState.Paused) {
                        if (activity.progressTicker != null) {
                            activity.progressTicker.start();
                        }
                    }
                }
            }
        } else if ("com.brivitro.classic.Radio116831.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // With no saved playlist to load, the playlist is rebuilt from the resource arrays.
            activity.startPlaylistExpand();
        } else if ("com.brivitro.classic.Radio116831.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.brivitro.classic.Radio116831.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean audioServicePlaylistIsCurrent =
                (activity.audioService != null) &&
                (
                    (activity.audioService.getPlaylist() == null) ||
                        activity.audioService.getPlaylist().matches(activity.playlist)
                );

            RepeatMode repeat = RepeatMode.OFF;
            PlaylistMode mode = activity.getPlaylistMode();

            Playlist currentPlaylist = Radio116831_PlaylistManager.getCurrentPlaylist();
            if (currentPlaylist != null) {
                activity.playlist = currentPlaylist;
                activity.playlist.setRepeatMode(repeat);
                activity.playlist.setPlaylistMode(mode);

                activity.syncServicePlaylist(activity.playlist);

                activity.refreshListAdapter(activity.getListView());
                if (audioServicePlaylistIsCurrent) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }
            // Runs even when no playlist came back, so the spinner is never left on after an
            // expansion ends.
            activity.hideRefreshProgress();
        } else if ("com.brivitro.classic.Radio116831.PlaylistManager.broadcast.ERROR".equals(action)) {
            // A missing or unknown status name is ignored. Only ERROR_EXPANDING has an effect.
            String statusName = intent.getStringExtra("com.brivitro.classic.PlaylistManager.extra.STATUS");
            PlaylistStatus status = null;
            if (statusName != null) {
                try {
                    status = PlaylistStatus.valueOf(statusName);
                } catch (IllegalArgumentException e) {
                    status = null;
                }
            }
            if (status != null) {
                switch (status) {
                    case ERROR_EXPANDING:
                        activity.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
