package com.brivitro.classic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnectionAlt2 implements ServiceConnection
{
    AudioServiceConnectionAlt2(final Radio116834 radio)
    {
        this.radio = radio;
    }
    
    @Override
    public final void onServiceConnected(final ComponentName name, final IBinder service)
    {
        // The binder must be a WeakBinder; any other binder type makes this cast throw.
        radio.audioService = (AudioService) ((WeakBinder) service).getTarget();
        radio.serviceBound = true;
        Radio116834.isLoggingEnabled();
        radio.refreshPlaybackUi();
        
        // A paused player stops the progress display on reconnect only when this screen's playlist
        // is the active one.
        if ((radio.audioService != null) && radio.isPlaylistActive() && (radio.audioService.getState() == PlaybackState.Paused))
        {
        	Radio116834.startBlinking(radio);
        }
        
        if ((radio.playlist != null) && (radio.audioService != null))
        {
            final Playlist remote = radio.audioService.getPlaylist();

            // The playlist is settled in one of three ways. If the player has no items, it takes
            // the screen's playlist. If it holds another copy of this station's list, the player's
            // copy replaces the screen's and the adapter's. Otherwise nothing changes.
            if ((remote == null) || (remote.size() == 0))
            {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refresh();
                radio.audioService.setRepeatMode(Radio116834.getRepeatMode());
            }
            else if (radio.playlist.isIdentical(remote) || !radio.playlist.matches(remote))
            {   
            }
            else
            {
                radio.playlist = remote;
                radio.audioService.refresh();
                radio.audioService.setRepeatMode(Radio116834.getRepeatMode());
                Radio116834.getRepeatMode();
                final PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                
                if (adapter != null)
                {
                    adapter.setPlaylist(remote);
                }
            }
            
            Radio116834.getRepeatMode();
            
            // Selection and scroll are restored only on the initial load, after the playlist has
            // been settled above.
            if (radio.initialLoad)
            {
            	radio.bindListView(radio.getListView());
            	radio.refreshPlaybackUi();
            }
        }
    }
    
    @Override
    public final void onServiceDisconnected(final ComponentName name)
    {
        // Only the flag is cleared; audioService keeps its last reference.
        radio.serviceBound = false;
    }
    
    final Radio116834 radio;
}
