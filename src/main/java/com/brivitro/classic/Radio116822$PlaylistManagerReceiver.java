/*
 * Handles the playlist manager's load, expand and error broadcasts for the activity. A successful
 * load or expansion takes the manager's shared current playlist, applies the default repeat mode
 * and the saved play order, syncs it with the audio service and redraws the list. A failed load
 * starts an expansion from the resource arrays, whose result comes back here as PLAYLIST_EXPANDED.
 * The manager's static current playlist is the only way a built playlist reaches this receiver, so
 * the caller must set it before sending a request.
 */
package com.brivitro.classic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116822$PlaylistManagerReceiver extends BroadcastReceiver {
        final Radio116822 activity;

        public Radio116822$PlaylistManagerReceiver(Radio116822 activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Starts true and is cleared when the service is missing or holds a playlist that does
            // not match the activity's, so the new playlist is pushed only into a service that has
            // none or already plays this one.
            boolean isPlaylist = true;
            String action = intent.getAction();

            if ("com.brivitro.classic.Radio116822.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                if ((activity.audioService == null)
                        || ((activity.audioService.getPlaylist() != null)
                        && !activity.audioService.getPlaylist().matches(activity.playlist))) {
                    isPlaylist = false;
                }

                // load the playlist
                RepeatMode repeatMode = Radio116822.getDefaultRepeatMode();
                // The order comes from saved preferences first, so a shuffle choice survives
                // reloads, while the repeat mode is always reset to OFF here.
                PlaylistMode playlistOrder = activity.getPlaylistOrder();
                Playlist pl = Radio116822_PlaylistManager.getCurrentPlaylist();

                // A null current playlist skips the whole update, leaving the old list on screen.
                if (pl != null) {
                    activity.playlist = pl;
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlaylistMode(playlistOrder);
                    // Syncing before the redraw copies the service's current index and playback
                    // state into the new playlist, so the rows show the right track.
                    Radio116822.syncServicePlaylist(activity, activity.playlist);
                    Radio116822.updateList(activity, activity.getListView());
                    // Only the loaded path saves the file; the expand request already asks the
                    // manager to save after expanding.
                    activity.savePlaylist();
                    if (isPlaylist) {
                        // isPlaylist was computed before the swap, and a null service clears it,
                        // so audioService is non-null on this path.
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.refresh();
                    }
                    Radio116822.isSeekBarEnabled();
                    Radio116822.isTimeDisplayEnabled();
                    activity.refreshPlaybackUi();

                    // handle pause state
                    if (activity.audioService != null && activity.isPlaylistActive()
                            && activity.audioService.getState() == PlaybackState.Paused) {
                        // After a reload while this playlist is paused, blinking is restarted
                        // because refreshPlaybackUi sets only the time and the buttons.
                        Radio116822.startTimeBlinking(activity);
                    }
                    Radio116822.isCacheEnabled();
                }
            } else if ("com.brivitro.classic.Radio116822.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                // A missing or too old saved file leads to a fresh expansion, which also shows the
                // refresh spinner.
                activity.expandPlaylist();
            } else if ("com.brivitro.classic.Radio116822.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                if ((activity.audioService == null)
                        || ((activity.audioService.getPlaylist() != null)
                        && !activity.audioService.getPlaylist().matches(activity.playlist))) {
                    // Same check as the loaded path, done again because the service may have
                    // changed playlists while the expansion ran.
                    isPlaylist = false;
                }

                // load the playlist
                RepeatMode repeatMode = Radio116822.getDefaultRepeatMode();
                PlaylistMode playlistOrder = activity.getPlaylistOrder();
                Playlist pl = Radio116822_PlaylistManager.getCurrentPlaylist();

                if (pl != null) {
                    activity.playlist = pl;
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlaylistMode(playlistOrder);
                    Radio116822.syncServicePlaylist(activity, activity.playlist);
                    Radio116822.updateList(activity, activity.getListView());
                    if (isPlaylist) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.refresh();
                    }
                    Radio116822.isCacheEnabled();
                }

                // The spinner is hidden even when the manager returned no playlist.
                activity.hideRefreshProgress();
            } else if (!"com.brivitro.classic.Radio116822.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.brivitro.classic.Radio116822.PlaylistManager.broadcast.ERROR".equals(action)) {
                // Only ERROR reaches here; PLAYLIST_SAVED is registered but matches no branch.
                // valueOf throws for a status name that is not a PlaylistStatus constant, and only
                // ERROR_EXPANDING hides the spinner.
                String statusString = intent.getStringExtra(
                        "com.brivitro.classic.PlaylistManager.extra.STATUS");

                if (statusString != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusString);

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
