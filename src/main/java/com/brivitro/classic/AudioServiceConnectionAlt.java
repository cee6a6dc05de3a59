package com.brivitro.classic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnectionAlt implements ServiceConnection {
	
	AudioServiceConnectionAlt(Radio116828 activity) {
		radio = activity;
	}
	
      public void onServiceConnected(ComponentName className, IBinder rawBinder) 
   {
      // The binder must be a WeakBinder; any other IBinder throws ClassCastException.
      final WeakBinder binder = (WeakBinder)rawBinder;
      radio.audioService = (AudioService)binder.getTarget();
      radio.serviceBound = true;
      
      radio.updateNowPlaying();
      
      // A paused state is shown (the blink timer started) only when the service is playing this
      // activity's playlist.
      if ((radio.audioService != null) && radio.isPlayingPlaylist()) {
         if(radio.audioService.getState() == PlaybackState.Paused && radio.progressTimer != null) {
        	 radio.progressTimer.start();
         }
      }
      
      if ((radio.playlist != null) && (radio.audioService != null)) {
         Playlist serviceList = radio.audioService.getPlaylist();
         // A missing or empty service playlist gets ours, with this screen's playlist mode.
         if ((serviceList == null) || (serviceList.size() == 0)) {
            radio.audioService.setPlaylist(radio.playlist);
            radio.audioService.refresh(); 
            radio.audioService.setPlaylistMode(radio.getPlaylistMode());
         } else if (!radio.playlist.isIdentical(serviceList) && radio.playlist.matches(serviceList)) {
            // The service holds another copy of this station's playlist: the screen takes it;
            // another station's list is left alone.
            radio.playlist = serviceList;
            
            radio.audioService.refresh();
            radio.audioService.setPlaylistMode(radio.getPlaylistMode());
            
            // reload the adapter with the matching playlist
            radio.getPlaylistMode();
            PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
            if (adapter != null) {
               adapter.setPlaylist(radio.playlist);
            }
         }
         
         radio.getPlaylistMode();
         // Reached only with a playlist and a service; the initial load (list position, first
         // track) runs once: refreshList clears initialLoad.
         if(radio.initialLoad)
         {
            radio.refreshList(radio.getListView());
            radio.updateNowPlaying();
         }
      }
   }
   
   public void onServiceDisconnected(ComponentName classname) 
   {
      radio.serviceBound = false;
   }

    private Radio116828 radio;
}
