package com.brivitro.classic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnectionAlt implements ServiceConnection {
	
	AudioServiceConnectionAlt(Radio116828 activity) {
		pRoot = activity;
	}
	
      public void onServiceConnected(ComponentName className, IBinder rawBinder) 
   {
      // The binder must be a WeakBinder; any other IBinder throws ClassCastException.
      final WeakBinder binder = (WeakBinder)rawBinder;
      pRoot.audioService = (AudioService)binder.getTarget();
      pRoot.serviceBound = true;
      
      Radio116828.ensureUiReady();        
      pRoot.updateNowPlaying();
      
      // A paused state is restored only when the service is playing this activity's playlist.
      if ((pRoot.audioService != null) && pRoot.isPlayingPlaylist()) {
         if(pRoot.audioService.getState() == PlaybackState.Paused) {
        	 Radio116828.restorePausedState(pRoot);
         }
      }
      
      if ((pRoot.playlist != null) && (pRoot.audioService != null)) {
         Playlist serviceList = pRoot.audioService.getPlaylist();
         // A missing or empty service playlist gets ours, and playback starts at the saved
         // position.
         if ((serviceList == null) || (serviceList.size() == 0)) {
            pRoot.audioService.setPlaylist(pRoot.playlist);
            pRoot.audioService.play(); 
            pRoot.audioService.selectTrack(Radio116828.getSavedPosition());
         } else if (pRoot.playlist.isDifferentFrom(serviceList)) {
            pRoot.playlist = serviceList;
            
            pRoot.audioService.play();
            pRoot.audioService.selectTrack(Radio116828.getSavedPosition());
            
            // reload the adapter with the matching playlist
            final int index = Radio116828.getSavedPosition();
            PlaylistAdapter adapter = (PlaylistAdapter)pRoot.getListAdapter();
            if (adapter != null) {
               adapter.setPlaylist(pRoot.playlist);
            }
         }
         
         final int position = Radio116828.getSavedPosition();
         // Reached only with a playlist and a service; the initial load repeats on each connect
         // while initialLoad is set, since this method does not clear it.
         if(pRoot.initialLoad)
         {
            Radio116828.startInitialLoad(pRoot);
            Radio116828.finishInitialLoad(pRoot);
         }
      }
   }
   
   public void onServiceDisconnected(ComponentName classname) 
   {
      pRoot.serviceBound = false;
   }

    private Radio116828 pRoot;
}
