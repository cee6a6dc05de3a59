/*
 * Stores the cache service on connection, marks it bound and requests the named cache file;
 * disconnection clears the flag and the reference. Both paths then call getPlaylistMode.
 */
package com.brivitro.classic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection5
	implements ServiceConnection
{
	final Radio116825 radio;

	CacheServiceConnection5(Radio116825 radio)
	{
		this.radio = radio;
	}

	public final void onServiceConnected(ComponentName name, IBinder binder)
	{
		// The binder must be a WeakBinder whose target is an AudioCacheService, or the casts
		// throw.
		radio.audioCacheService = (AudioCacheService)((WeakBinder)binder).getTarget();
		radio.cacheServiceBound = true;
		radio.audioCacheService.requestCache("Radio116825_cache.dat");
		radio.getPlaylistMode();
	}

	public final void onServiceDisconnected(ComponentName name)
	{
		// The flag drops first, then the service reference.
		radio.cacheServiceBound = false;
		radio.audioCacheService = null;
		radio.getPlaylistMode();
	}
}
