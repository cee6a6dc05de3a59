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
      
      pRoot.updateNowPlaying();
      
      // A paused state is shown (the blink timer started) only when the service is playing this
      // activity's playlist.
      if ((pRoot.audioService != null) && pRoot.isPlayingPlaylist()) {
         if(pRoot.audioService.getState() == PlaybackState.Paused && pRoot.adHelper != null) {
        	 pRoot.adHelper.start();
         }
      }
      
      if ((pRoot.playlist != null) && (pRoot.audioService != null)) {
         Playlist serviceList = pRoot.audioService.getPlaylist();
         // A missing or empty service playlist gets ours, with this screen's playlist mode.
         if ((serviceList == null) || (serviceList.size() == 0)) {
            pRoot.audioService.setPlaylist(pRoot.playlist);
            pRoot.audioService.refresh(); 
            pRoot.audioService.setPlaylistMode(pRoot.getPlaylistMode());
         } else if (!pRoot.playlist.isIdentical(serviceList) && pRoot.playlist.matches(serviceList)) {
            // The service holds another copy of this station's playlist: the screen takes it;
            // another station's list is left alone.
            pRoot.playlist = serviceList;
            
            pRoot.audioService.refresh();
            pRoot.audioService.setPlaylistMode(pRoot.getPlaylistMode());
            
            // reload the adapter with the matching playlist
            pRoot.getPlaylistMode();
            PlaylistAdapter adapter = (PlaylistAdapter)pRoot.getListAdapter();
            if (adapter != null) {
               adapter.setPlaylist(pRoot.playlist);
            }
         }
         
         pRoot.getPlaylistMode();
         // Reached only with a playlist and a service; the initial load (list position, first
         // track) runs once: refreshList clears initialLoad.
         if(pRoot.initialLoad)
         {
            pRoot.refreshList(pRoot.getListView());
            pRoot.updateNowPlaying();
         }
      }
   }
   
   public void onServiceDisconnected(ComponentName classname) 
   {
      pRoot.serviceBound = false;
   }

    private Radio116828 pRoot;
}
