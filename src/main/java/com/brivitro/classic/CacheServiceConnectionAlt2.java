package com.brivitro.classic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt2 implements ServiceConnection {
	
	CacheServiceConnectionAlt2(Radio116828 activity) {
		pRoot = activity;
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder rawBinder) {
	     // serviceReady is set as soon as the service is bound, before the cache file is
	     // requested.
	     final WeakBinder binder = (WeakBinder)rawBinder;
		 pRoot.audioCacheService = (AudioCacheService)binder.getTarget();
		 
		 pRoot.serviceReady = true;
		 
	     pRoot.audioCacheService.requestCache("Radio116828_cache.dat");
	     
	     final int position = Radio116828.getSavedPosition();
	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
		// serviceReady is cleared first, so it is already false while the cache state is cleared.
		pRoot.serviceReady = false;
		Radio116828.clearCacheState(pRoot);
		final int position = Radio116828.getSavedPosition();
	}	
	
	private Radio116828 pRoot;
}
