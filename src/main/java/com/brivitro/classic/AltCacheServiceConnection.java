/*
 * Stores the cache service when the binding connects, marks it bound and asks it for the named
 * cache file; disconnection clears both again.
 */
package com.brivitro.classic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AltCacheServiceConnection
	implements ServiceConnection
{
	final Radio116826 radio;

	AltCacheServiceConnection(Radio116826 radio)
	{
		this.radio = radio;
	}

	public final void onServiceConnected(ComponentName name, IBinder binder)
	{
		// The binder must be a WeakBinder whose target is an AudioCacheService, or the casts
		// throw.
		radio.cacheService = (AudioCacheService)((WeakBinder)binder).getTarget();
		radio.cacheServiceBound = true;
		radio.cacheService.requestCache("Radio116826_cache.dat");
	}

	public final void onServiceDisconnected(ComponentName name)
	{
		// The flag drops before the service reference is cleared.
		radio.cacheServiceBound = false;
		radio.cacheService = null;
	}
}
