/*
 * Runs off the UI thread to reconcile Radio116827's playlist with its cache service, then redraws
 * the list on the UI thread if any entry changed. Every item is checked for a stale cached flag.
 * Only when an audio service is present are queued downloads started, stale play states stopped
 * and the current item marked streaming, playing or paused. Without a playlist or a cache service
 * it does nothing and returns false.
 */
package com.brivitro.classic;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStateSyncTask extends AsyncTask {
	// Syncs the cache flags and play states with the playlist; the result tells whether anything changed.
	@Override
    protected Object doInBackground(Object[] params) {
    	boolean update = false;
    	
    	if (radio.playlist != null && radio.cacheService != null) {

	    	// external guards the cached-flag check, and remote, meaning writable storage, guards
	    	// starting queued downloads.
	    	boolean external = FileUtils.isExternalStorageAvailable();
	    	boolean remote = FileUtils.isExternalStorageWritable();
	    	
	    	if (radio.audioService != null) {
		    	// playing means the service holds a matching playlist; otherwise each item is
		    	// compared with AudioItem.empty() instead of the service's item.
		    	boolean playing = radio.playlist.matches(radio.audioService.getPlaylist());
		    	
		    	AudioItem currentItem = null;
		    	if (playing) {
		    		currentItem = radio.audioService.getCurrentItem();
		    	} else {
		    		currentItem = AudioItem.empty();
		    	}
	
		    	final int size = radio.playlist.size();
		    	for (int i = 0 ; i < size ; ++i) {
		    		if (isCancelled())
		    			break;
		    		
		    		AudioItem item = radio.playlist.getItem(i);
		    		if (item == null)
		    			continue;
		
		    		String id = item.getUri();
		    		boolean currentMatch = item.isSameAs(currentItem);
		
		    		if (radio.cacheService.containsItem(id)) {	    			
		    			CacheItem cacheItem = radio.cacheService.getItem(id);
		    			// A cached flag is cleared unless external storage is available and
		    			// isCached(id) confirms the file; with external false, every flagged entry
		    			// is cleared.
		    			if (cacheItem.isCached() && ! (external && radio.isCached(id))) {
		    				radio.cacheService.setItemFlag(id, false);
		    				update = true;
		    			}
		    			
		    			CacheState state = cacheItem.getState();
		    			if (remote && state == CacheState.QUEUED ) {
		    				if(item.isDownloadable() && ! item.getType().isLiveStream()) {
		    					// Starting a download does not set update, so a download alone
		    					// causes no redraw.
		    					radio.cacheService.download(item.getUri(), false, false);
		    				}
		    			} else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
		    				// A playing or streaming entry drops to STOPPED unless it is the
		    				// current item of a matching service playlist.
		    				if (! playing || ! currentMatch) {
		    					radio.cacheService.setItemState(id, CacheState.STOPPED);
		    					update = true;
		    				}	    				
		    			}
		    		} 
		    		
		    		// This sits outside the containsItem check, so the current item's state is set
		    		// even when containsItem(id) was false.
		    		if (playing && currentMatch) {
		    			if (radio.audioService.isPlaying()) {
		    				if (radio.audioService.isStreaming()) {
		    					radio.cacheService.setItemState(id, CacheState.STREAMING);
		    					update = true;
		    				} else {
		    					radio.cacheService.setItemState(id, CacheState.PLAYING);
		    					update = true;
		    				}
		    			} else if (radio.audioService.isPaused()) {
		    				radio.cacheService.setItemState(id, CacheState.PAUSED);
	    					update = true;
		    			} 
		    		}
		    	}
	    	} else {
		    	final int size = radio.playlist.size();
		    	for (int i = 0 ; i < size ; ++i) {
		    		if (isCancelled())
		    			break;
		    		
		    		AudioItem item = radio.playlist.getItem(i);
		    		if (item == null)
		    			continue;
		
		    		String id = item.getUri();
		    		if (radio.cacheService.containsItem(id)) {
		    			CacheItem cacheItem = radio.cacheService.getItem(id);
		    			if (cacheItem.isCached() && ! (external && radio.isCached(id))) {
		    				radio.cacheService.setItemFlag(id, false);
		    				update = true;
		    			}	    			
		    		} 
		    	}
	    	}
    		
    	}

    	return new Boolean(update);
    } 

    @Override
    protected void onPostExecute(Object result) {
    	Boolean update = (Boolean)result;	
    	if (! isCancelled() && update) {
    		BaseAdapter listAdapter = (BaseAdapter)radio.getListAdapter();
    		if (listAdapter != null ) {	    			
    			listAdapter.notifyDataSetChanged();
    		}
    	}
    }
    
    @Override
    protected void onCancelled() {
    }	

     Radio116827 radio;

}
