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
        // The binder is cast to WeakBinder; the steps below check audioService for null again
        // before using it.
        radio.audioService = (AudioService)((WeakBinder)ibinder).getTarget();
        radio.serviceBound = true;
        Radio116821.savePlaybackPosition();
        radio.refreshPlaybackUi();
        // The paused view is shown only when the service is paused and this activity's playlist is
        // the one playing.
        if (radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getState() == PlaybackState.Paused)
        {
            Radio116821.showPausedState(radio);
        }
        if (radio.playlist != null && radio.audioService != null)
        {
            Playlist playlist = radio.audioService.getPlaylist();
            // A missing or empty service playlist is given this activity's playlist. A compatible
            // one replaces the activity's own and goes into the adapter. Any other playlist is
            // left unchanged on both sides.
            if (playlist == null || playlist.size() == 0)
            {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.preparePlaylist();
                radio.audioService.setRingtoneType(Radio116821.getRingtoneType());
            } else
            if (radio.playlist.isCompatible(playlist))
            {
                radio.playlist = playlist;
                radio.audioService.preparePlaylist();
                radio.audioService.setRingtoneType(Radio116821.getRingtoneType());
                Radio116821.getRingtoneType();
                PlaylistAdapter playlistadapter = (PlaylistAdapter)radio.getListAdapter();
                if (playlistadapter != null)
                {
                    playlistadapter.setPlaylist(playlist);
                }
            }
            radio.getRingtoneType();
            // needsSync restores the track info and playlist views, and only when both a playlist
            // and a service are present.
            if (radio.needsSync)
            {
                Radio116821.restoreTrackInfoView(radio);
                Radio116821.restorePlaylistView(radio);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        // Only the bound flag is cleared; audioService keeps its last reference.
        radio.serviceBound = false;
    }

    AudioServiceConnection3(Radio116821 radio116821)
    {
        radio = radio116821;
    }

    final Radio116821 radio;
}
