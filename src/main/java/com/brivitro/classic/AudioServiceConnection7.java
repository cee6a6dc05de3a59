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
        radio.bound = true;
        radio.refreshPlaybackDisplay();
        
        // A paused player stops the time display on reconnect only when this screen's playlist is
        // the active one.
        if ((radio.audioService != null) && radio.isPlayingPlaylist() && (radio.audioService.getState() == PlaybackState.Paused))
        {
        	radio.startBlinking();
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
                radio.audioService.setRepeatMode(radio.getRepeatMode());
            }
            else if (radio.playlist.isIdentical(remote) || !radio.playlist.matches(remote))
            {   
            }
            else
            {
                radio.playlist = remote;
                radio.audioService.refresh();
                radio.audioService.setRepeatMode(radio.getRepeatMode());
                radio.getRepeatMode();
                final PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                
                if (adapter != null)
                {
                    adapter.setPlaylist(remote);
                }
            }
            
            radio.getRepeatMode();
            
            // Selection and scroll are restored only on the initial load, after the playlist has
            // been settled above.
            if (radio.firstLaunch)
            {
            	radio.updateList(radio.getListView());
            	radio.refreshPlaybackDisplay();
            }
        }
    }
    
    @Override
    public final void onServiceDisconnected(final ComponentName name)
    {
        // Only the flag is cleared; audioService keeps its last reference.
        radio.bound = false;
    }
    
    final Radio116833 radio;
}
