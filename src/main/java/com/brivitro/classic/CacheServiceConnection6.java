package com.brivitro.classic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection6 implements ServiceConnection {
	
	CacheServiceConnection6(Radio116827 activity) {
		radio = activity;
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder rawBinder) {
	     // The flag is set as soon as the service is bound, before the cache file is requested.
	     final WeakBinder binder = (WeakBinder)rawBinder;
		 radio.cacheService = (AudioCacheService)binder.getTarget();
		 
		 radio.cacheServiceBound = true;
		 
	     radio.cacheService.requestCache("Radio116827_cache.dat");
	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
		// The flag is cleared before the cache state, so cacheServiceBound is already false while
		// clearing.
		radio.cacheServiceBound = false;
		radio.cacheService = null;
	}	
	
	private Radio116827 radio;
}
