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
      
      Radio116827.ensureUiReady();        
      pRoot.updateNowPlaying();
      
      // A paused state is restored only when the service is playing this activity's playlist.
      if ((pRoot.audioService != null) && pRoot.isCurrentPlaylist()) {
         if(pRoot.audioService.getState() == PlaybackState.Paused) {
        	 Radio116827.restorePausedState(pRoot);
         }
      }
      
      if ((pRoot.playlist != null) && (pRoot.audioService != null)) {
         Playlist serviceList = pRoot.audioService.getPlaylist();
         // A missing or empty service playlist is replaced by ours, and playback starts at the
         // saved position.
         if ((serviceList == null) || (serviceList.size() == 0)) {
            pRoot.audioService.setPlaylist(pRoot.playlist);
            pRoot.audioService.play(); 
            pRoot.audioService.selectTrack(Radio116827.getSavedPosition());
         } else if (pRoot.playlist.isDifferentFrom(serviceList)) {
            pRoot.playlist = serviceList;
            
            pRoot.audioService.play();
            pRoot.audioService.selectTrack(Radio116827.getSavedPosition());
            
            // reload the adapter with the matching playlist
            final int index = Radio116827.getSavedPosition();
            PlaylistAdapter adapter = (PlaylistAdapter)pRoot.getListAdapter();
            if (adapter != null) {
               adapter.setPlaylist(pRoot.playlist);
            }
         }
         
         final int position = Radio116827.getSavedPosition();
         // Reached only with a playlist and a service; the initial load runs on every connect
         // while firstLoad is set, since this method does not clear it.
         if(pRoot.firstLoad)
         {
            Radio116827.startInitialLoad(pRoot);
            Radio116827.finishInitialLoad(pRoot);
         }
      }
   }
   
   public void onServiceDisconnected(ComponentName classname) 
   {
      pRoot.serviceBound = false;
   }

    private Radio116827 pRoot;
}
