package com.brivitro.classic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection6 implements ServiceConnection {
	
	AudioServiceConnection6(Radio116827 activity) {
		pRoot = activity;
	}
	
      public void onServiceConnected(ComponentName className, IBinder rawBinder) 
   {
      // The binder must be a WeakBinder; any other IBinder throws ClassCastException here.
      final WeakBinder binder = (WeakBinder)rawBinder;
      pRoot.audioService = (AudioService)binder.getTarget();
      pRoot.serviceBound = true;
      
      pRoot.updateNowPlaying();
      
      // A paused state is restored only when the service is playing this activity's playlist.
      if ((pRoot.audioService != null) && pRoot.isCurrentPlaylist()) {
         if(pRoot.audioService.getState() == PlaybackState.Paused) {
        	 pRoot.startBlinking();
         }
      }
      
      if ((pRoot.playlist != null) && (pRoot.audioService != null)) {
         Playlist serviceList = pRoot.audioService.getPlaylist();
         // A missing or empty service playlist is replaced by ours, and playback starts at the
         // saved position.
         if ((serviceList == null) || (serviceList.size() == 0)) {
            pRoot.audioService.setPlaylist(pRoot.playlist);
            pRoot.audioService.refresh(); 
            pRoot.audioService.setRepeatMode(Radio116827.getRepeatMode());
         } else if (pRoot.playlist.matches(serviceList)) {
            pRoot.playlist = serviceList;
            
            pRoot.audioService.refresh();
            pRoot.audioService.setRepeatMode(Radio116827.getRepeatMode());
            
            // reload the adapter with the matching playlist
            PlaylistAdapter adapter = (PlaylistAdapter)pRoot.getListAdapter();
            if (adapter != null) {
               adapter.setPlaylist(pRoot.playlist);
            }
         }
         
         // Reached only with a playlist and a service; refreshList runs the initial load and
         // clears firstLoad.
         if(pRoot.firstLoad)
         {
            pRoot.refreshList(pRoot.getListView());
         }
      }
   }
   
   public void onServiceDisconnected(ComponentName classname) 
   {
      pRoot.serviceBound = false;
   }

    private Radio116827 pRoot;
}
