/*
 * Connects Radio116827 to its audio service. On connect it stores the service taken from the
 * WeakBinder, marks it bound and refreshes now-playing, and it starts blinking when
 * isCurrentPlaylist() holds and the service is paused. It then reconciles playlists: a missing or
 * empty service list receives the screen's list, while a matching one replaces the screen's copy
 * and reloads the adapter, and both cases refresh the service and pass the repeat mode.
 * Disconnecting only clears serviceBound, and audioService keeps its reference.
 */
package com.brivitro.classic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection6 implements ServiceConnection {
	
	AudioServiceConnection6(Radio116827 activity) {
		radio = activity;
	}
	
      public void onServiceConnected(ComponentName className, IBinder rawBinder) 
   {
      // Any binder that is not a WeakBinder fails this cast with ClassCastException.
      final WeakBinder binder = (WeakBinder)rawBinder;
      radio.audioService = (AudioService)binder.getTarget();
      radio.serviceBound = true;
      
      radio.updateNowPlaying();
      
      if ((radio.audioService != null) && radio.isCurrentPlaylist()) {
         if(radio.audioService.getState() == PlaybackState.Paused) {
        	 radio.startBlinking();
         }
      }
      
      if ((radio.playlist != null) && (radio.audioService != null)) {
         Playlist serviceList = radio.audioService.getPlaylist();
         if ((serviceList == null) || (serviceList.size() == 0)) {
            radio.audioService.setPlaylist(radio.playlist);
            radio.audioService.refresh(); 
            radio.audioService.setRepeatMode(Radio116827.getRepeatMode());
         } else if (radio.playlist.matches(serviceList)) {
            radio.playlist = serviceList;
            
            radio.audioService.refresh();
            radio.audioService.setRepeatMode(Radio116827.getRepeatMode());
            
            // reload the adapter with the matching playlist
            PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
            if (adapter != null) {
               adapter.setPlaylist(radio.playlist);
            }
         }
         
         // Reached only with a playlist and a service; refreshList runs the initial load and
         // clears firstLoad.
         if(radio.firstLoad)
         {
            radio.refreshList(radio.getListView());
         }
      }
   }
   
   public void onServiceDisconnected(ComponentName classname) 
   {
      radio.serviceBound = false;
   }

    private Radio116827 radio;
}
