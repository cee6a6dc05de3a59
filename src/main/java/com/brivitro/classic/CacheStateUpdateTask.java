/*
 * Reconciles Radio116826's playlist with its cache service in the background, then on the UI
 * thread tells the list adapter to redraw when the returned Boolean is true. Stale cached flags
 * are cleared for every item. The queued-download, stop and now-playing steps run only when an
 * audio service exists. A missing playlist or cache service yields false with no changes.
 */
package com.brivitro.classic;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStateUpdateTask extends AsyncTask {
	// Syncs the cache flags and play states with the playlist; the result tells whether anything changed.
	@Override
    protected Object doInBackground(Object[] params) {
    	boolean update = false;
    	
    	if (radio.playlist != null && radio.cacheService != null) {

	    	// Whether external storage is available decides the cached-flag check, and whether it
	    	// is writable decides if queued items may start downloading.
	    	boolean external = FileUtils.isExternalStorageAvailable();
	    	boolean remote = FileUtils.isExternalStorageWritable();
	    	
	    	if (radio.audioService != null) {
		    	boolean playing = radio.playlist.matches(radio.audioService.getPlaylist());
		    	
		    	AudioItem currentItem = null;
		    	if (playing) {
		    		// The current item comes from the service only when its playlist matches;
		    		// otherwise AudioItem.empty() is used for the comparison instead.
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
		    			// The flag survives only if external storage is available and isCached(id)
		    			// is true. For example, with storage unavailable every cached entry loses
		    			// its flag and update becomes true.
		    			if (cacheItem.isCached() && ! (external && radio.isCached(id))) {
		    				radio.cacheService.setItemFlag(id, false);
		    				update = true;
		    			}
		    			
		    			CacheState state = cacheItem.getState();
		    			// Queued items start a download only with writable storage, and only if
		    			// the item is downloadable and not a live stream; update is not set by
		    			// this step.
		    			if (remote && state == CacheState.QUEUED ) {
		    				if(item.isDownloadable() && ! item.getType().isLiveStream()) {
		    					radio.cacheService.download(item.getUri(), false, false);
		    				}
		    			} else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
		    				if (! playing || ! currentMatch) {
		    					radio.cacheService.setItemState(id, CacheState.STOPPED);
		    					update = true;
		    				}	    				
		    			}
		    		} 
		    		
		    		// Runs even when containsItem(id) is false; the current item is marked
		    		// STREAMING, PLAYING or PAUSED, and a service in none of those states leaves
		    		// it unchanged.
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
		    	// With no audio service, only the cached flags are reconciled.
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

     Radio116826 radio;

}
