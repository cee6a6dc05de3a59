package com.brivitro.classic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt2 implements ServiceConnection {
	
	CacheServiceConnectionAlt2(Radio116828 activity) {
		radio = activity;
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder rawBinder) {
	     // cacheServiceBound is set as soon as the service is bound, before the cache file is
	     // requested.
	     final WeakBinder binder = (WeakBinder)rawBinder;
		 radio.audioCacheService = (AudioCacheService)binder.getTarget();
		 
		 radio.cacheServiceBound = true;
		 
	     radio.audioCacheService.requestCache("Radio116828_cache.dat");
	     
	     radio.getPlaylistMode();
	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
		// cacheServiceBound is cleared first, so it is already false while the service is dropped.
		radio.cacheServiceBound = false;
		radio.audioCacheService = null;
		radio.getPlaylistMode();
	}	
	
	private Radio116828 radio;
}
