package com.brivitro.classic;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStateSyncTask extends AsyncTask {
	// Syncs the cache flags and play states with the playlist; the result tells whether anything changed.
	@Override
    protected Object doInBackground(Object[] params) {
    	boolean update = false;
    	
    	// With no playlist or no cache service nothing is synced and the result is false.
    	if (mRoot.playlist != null && mRoot.cacheService != null) {

	    	boolean external = FileUtils.isExternalStorageAvailable();
	    	boolean remote = FileUtils.isExternalStorageWritable();
	    	
	    	if (mRoot.audioService != null) {
		    	// The current item is only looked up when this playlist matches the service's;
		    	// otherwise an empty item is compared against.
		    	boolean playing = mRoot.playlist.matches(mRoot.audioService.getPlaylist());
		    	
		    	AudioItem currentItem = null;
		    	if (playing) {
		    		currentItem = mRoot.audioService.getCurrentItem();
		    	} else {
		    		currentItem = AudioItem.empty();
		    	}
	
		    	final int size = mRoot.playlist.size();
		    	for (int i = 0 ; i < size ; ++i) {
		    		// A cancel is seen between items, so a partial scan keeps the changes it
		    		// already made.
		    		if (isCancelled())
		    			break;
		    		
		    		AudioItem item = mRoot.playlist.getItem(i);
		    		if (item == null)
		    			continue;
		
		    		String id = item.getUri();
		    		boolean currentMatch = item.isSameAs(currentItem);
		
		    		if (mRoot.cacheService.containsItem(id)) {	    			
		    			CacheItem cacheItem = mRoot.cacheService.getItem(id);
		    			// The flag is kept only while external storage is available and the item
		    			// is in use.
		    			if (cacheItem.isCached() && ! (external && mRoot.isCached(id))) {
		    				mRoot.cacheService.setItemFlag(id, false);
		    				update = true;
		    			}
		    			
		    			CacheState state = cacheItem.getState();
		    			if (remote && state == CacheState.QUEUED ) {
		    				if(item.isDownloadable() && ! item.getType().isLiveStream()) {
		    					mRoot.cacheService.download(item.getUri(), false, false);
		    				}
		    			} else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
		    				// Any item still marked PLAYING or STREAMING that is not the current
		    				// one becomes STOPPED.
		    				if (! playing || ! currentMatch) {
		    					mRoot.cacheService.setItemState(id, CacheState.STOPPED);
		    					update = true;
		    				}	    				
		    			}
		    		} 
		    		
		    		// The current item copies the service state; update is set even when nothing
		    		// differs, so the list refreshes on every run while playing or paused.
		    		if (playing && currentMatch) {
		    			if (mRoot.audioService.isPlaying()) {
		    				if (mRoot.audioService.isStreaming()) {
		    					mRoot.cacheService.setItemState(id, CacheState.STREAMING);
		    					update = true;
		    				} else {
		    					mRoot.cacheService.setItemState(id, CacheState.PLAYING);
		    					update = true;
		    				}
		    			} else if (mRoot.audioService.isPaused()) {
		    				mRoot.cacheService.setItemState(id, CacheState.PAUSED);
	    					update = true;
		    			} 
		    		}
		    	}
	    	} else {
		    	// With no audio service only the flags are synced; play states stay as they are.
		    	final int size = mRoot.playlist.size();
		    	for (int i = 0 ; i < size ; ++i) {
		    		if (isCancelled())
		    			break;
		    		
		    		AudioItem item = mRoot.playlist.getItem(i);
		    		if (item == null)
		    			continue;
		
		    		String id = item.getUri();
		    		if (mRoot.cacheService.containsItem(id)) {
		    			CacheItem cacheItem = mRoot.cacheService.getItem(id);
		    			if (cacheItem.isCached() && ! (external && mRoot.isCached(id))) {
		    				mRoot.cacheService.setItemFlag(id, false);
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
    	// A cancelled task or an unchanged result leaves the list as it is.
    	if (! isCancelled() && update) {
    		BaseAdapter listAdapter = (BaseAdapter)mRoot.getListAdapter();
    		if (listAdapter != null ) {	    			
    			listAdapter.notifyDataSetChanged();
    		}
    	}
    }
    
    @Override
    protected void onCancelled() {
    }	

     Radio116827 mRoot;

}
