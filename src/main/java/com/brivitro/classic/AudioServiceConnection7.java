package com.brivitro.classic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection7 implements ServiceConnection
{
    AudioServiceConnection7(final Radio116833 radio)
    {
        this.radio = radio;
    }
    
    @Override
    public final void onServiceConnected(final ComponentName name, final IBinder service)
    {
        // The binder must be a WeakBinder; any other binder type makes this cast throw.
        radio.audioService = (AudioService) ((WeakBinder) service).getTarget();
        radio.serviceBound = true;
        Radio116833.refreshState();
        radio.refreshPlaybackUi();
        
        // A paused player is resumed on reconnect only when this screen's playlist is the active
        // one.
        if ((radio.audioService != null) && radio.isPlaylistActive() && (radio.audioService.getState() == PlayerState.Paused))
        {
        	Radio116833.resumePlayback(radio);
        }
        
        if ((radio.playlist != null) && (radio.audioService != null))
        {
            final Playlist remote = radio.audioService.getPlaylist();

            // The playlist is settled in one of three ways. If the player has no items, it takes
            // the screen's playlist. If the two lists differ, the player's copy replaces the
            // screen's and the adapter's. If they are equal, nothing changes.
            if ((remote == null) || (remote.size() == 0))
            {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.reload();
                radio.audioService.setPlaybackMode(Radio116833.getPlaybackMode());
            }
            else if (!radio.playlist.differsFrom(remote))
            {   
            }
            else
            {
                radio.playlist = remote;
                radio.audioService.reload();
                radio.audioService.setPlaybackMode(Radio116833.getPlaybackMode());
                Radio116833.getPlaybackMode();
                final PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                
                if (adapter != null)
                {
                    adapter.setPlaylist(remote);
                }
            }
            
            Radio116833.getPlaybackMode();
            
            // Selection and scroll are restored only on the initial load, after the playlist has
            // been settled above.
            if (radio.initialLoad)
            {
            	Radio116833.restoreSelection(radio);
            	Radio116833.restoreScroll(radio);
            }
        }
    }
    
    @Override
    public final void onServiceDisconnected(final ComponentName name)
    {
        // Only the flag is cleared; audioService keeps its last reference.
        radio.serviceBound = false;
    }
    
    final Radio116833 radio;
}
