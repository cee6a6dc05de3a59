/*
 * Reacts to the outcome of load, expand and error broadcasts from the playlist manager by
 * installing the manager's current playlist in the activity. For loads and expansions it first
 * records whether the service was playing the old list. It then swaps in the new list, applies the
 * default repeat mode and the current playlist mode, syncs it into the service and redraws the
 * list. If the service was playing the old list, the service is switched to the new one. A failed
 * load falls back to an expansion. An expansion finishing, or an ERROR_EXPANDING status, removes
 * the refresh spinner.
 */
package com.brivitro.classic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116829$PlaylistManagerReceiver extends BroadcastReceiver {

    final Radio116829 activity;

    public Radio116829$PlaylistManagerReceiver(Radio116829 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.brivitro.classic.Radio116829.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Must be computed before activity.playlist is replaced, because afterwards matches
            // would compare against the new list. A service with no playlist counts as playing
            // this one.
            boolean playingPlaylist = false;
            if (activity.audioService != null) {
                Playlist audioList = activity.audioService.getPlaylist();
                if ((audioList == null) || (audioList.matches(activity.playlist))) {
                    playingPlaylist = true;
                } else {
                    playingPlaylist = false;
                }
            }

            // Repeat mode is always reset to getDefaultRepeatMode (OFF) on a reload, while
            // playlist mode carries over from the current list, the service or preferences.
            RepeatMode repeatMode = Radio116829.getDefaultRepeatMode();
            PlaylistMode playlistMode = activity.getPlaylistMode();

            // The manager hands over the list through static state rather than through the intent,
            // so a null here means there is nothing to install and the screen is left as it is.
            Playlist newList = Radio116829_PlaylistManager.getCurrentPlaylist();

            if (newList != null) {
                activity.playlist = newList;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);

                // syncServicePlaylist copies the service's current track and playback state onto
                // the new list before the list is drawn, so the highlighted row matches what is
                // playing.
                Radio116829.syncServicePlaylist(activity, activity.playlist);

                Radio116829.showList(activity, activity.getListView());

                // Only the load branch saves here, because expandPlaylist already asks the manager
                // to save after expanding.
                activity.savePlaylist();

                // playingPlaylist is set only inside the non-null check above, so audioService is
                // non-null whenever this branch runs.
                if (playingPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }

                Radio116829.showsAlbumArt();
                Radio116829.showsSeekBar();
                activity.updateProgress();

                // After a reload onto a paused track, the blinking time display is restarted,
                // because nothing else restarts it for an already-paused service.
                if (activity.audioService != null && activity.isPlayingPlaylist() && activity.audioService.getState() == PlaybackState.Paused) {
                    Radio116829.startTimeFade(activity);
                }

                Radio116829.usesAudioCache();
            }
        } else if ("com.brivitro.classic.Radio116829.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // A load that finds nothing usable rebuilds the list from the resource arrays, and
            // expandPlaylist shows the refresh spinner until PLAYLIST_EXPANDED or an expansion
            // error arrives.
            activity.expandPlaylist();
        } else if ("com.brivitro.classic.Radio116829.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same check as in the load branch: computed before activity.playlist is replaced.
            boolean playingPlaylist = false;
            if (activity.audioService != null) {
                Playlist audioList = activity.audioService.getPlaylist();
                if ((audioList == null) || (audioList.matches(activity.playlist))) {
                    playingPlaylist = true;
                } else {
                    playingPlaylist = false;
                }
            }

            RepeatMode repeatMode = Radio116829.getDefaultRepeatMode();
            PlaylistMode playlistMode = activity.getPlaylistMode();

            Playlist newList = Radio116829_PlaylistManager.getCurrentPlaylist();

            if (newList != null) {
                activity.playlist = newList;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);

                Radio116829.syncServicePlaylist(activity, activity.playlist);

                Radio116829.showList(activity, activity.getListView());

                if (playingPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }

                Radio116829.usesAudioCache();
            }

            // Runs even when no new list was available, so the spinner started by expandPlaylist
            // always ends once an expansion answer arrives.
            activity.hideRefreshProgress();
        } else if ("com.brivitro.classic.Radio116829.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.brivitro.classic.Radio116829.PlaylistManager.broadcast.ERROR".equals(action)) {
            PlaylistStatus playlistState;
            // The status name is read from the STATUS extra, and Enum.valueOf throws on a name
            // that is not a PlaylistStatus constant.
            String err = intent.getStringExtra("com.brivitro.classic.PlaylistManager.extra.STATUS");
            if (err != null) {
                playlistState = PlaylistStatus.valueOf(err);
                switch (playlistState) {
                    // Only an expansion failure needs handling here, to drop the spinner. Other
                    // error statuses are ignored.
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
