/*
 * Connects the activity in radio to the audio playback service. On connect it unwraps the service,
 * flags it connected, refreshes the now-playing view and blinks the time when playback is active
 * but paused. It then reconciles playlists: a missing or empty service playlist is seeded from the
 * activity's, while a matching one replaces the activity's and the adapter's copy. Disconnect
 * clears only the flag, and audioService stays set.
 */
package com.brivitro.classic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection3
        implements ServiceConnection
{

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // The binder must be a WeakBinder, because any other IBinder type throws
        // ClassCastException here.
        radio.audioService = (AudioService)((WeakBinder)ibinder).getTarget();
        radio.serviceConnected = true;
        radio.updateNowPlaying();
        if (radio.audioService != null && radio.isPlaybackActive() && radio.audioService.getState() == PlaybackState.Paused)
        {
            radio.startTimeBlinking();
        }
        if (radio.playlist != null && radio.audioService != null)
        {
            Playlist playlist = radio.audioService.getPlaylist();
            if (playlist == null || playlist.size() == 0)
            {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refresh();
                radio.audioService.setRepeatMode(Radio116820.getDefaultRepeatMode());
            } else
            if (radio.playlist.matches(playlist))
            {
                // When the lists match, the service's own instance is adopted, so the activity and
                // the adapter share the object the service plays.
                radio.playlist = playlist;
                radio.audioService.refresh();
                radio.audioService.setRepeatMode(Radio116820.getDefaultRepeatMode());
                Radio116820.getDefaultRepeatMode();
                PlaylistAdapter playlistadapter = (PlaylistAdapter)radio.getListAdapter();
                if (playlistadapter != null)
                {
                    playlistadapter.setPlaylist(playlist);
                }
            }
            Radio116820.getDefaultRepeatMode();
            // On first launch the list gets its turn to restore its position and auto-play, and only
            // when both a playlist and a service are present.
            if (radio.firstLaunch)
            {
                radio.bindListAdapter(radio.getListView());
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        radio.serviceConnected = false;
    }

    AudioServiceConnection3(Radio116820 radio116820)
    {
        radio = radio116820;
    }

    final Radio116820 radio;
}
