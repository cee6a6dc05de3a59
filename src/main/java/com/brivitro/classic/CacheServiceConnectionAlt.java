/*
 * Keeps Radio116815's audioCacheService reference and cacheServiceBound flag in step with the
 * binding. On connect it unwraps the WeakBinder target, marks the service bound and requests this
 * activity's cache file; on disconnect it clears the flag and reference.
 */
package com.brivitro.classic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt implements ServiceConnection
{
	final Radio116815 radio;
	
	CacheServiceConnectionAlt( Radio116815 radio )
	{
		this.radio = radio;
	}
	
	@Override
	public final void onServiceConnected( ComponentName className, IBinder service )
	{
		radio.audioCacheService = (AudioCacheService)( (WeakBinder)service ).getTarget();
		radio.cacheServiceBound = true;

		// Requested right after the reference is stored; the file name differs from the one
		// Radio116814 requests.
		radio.audioCacheService.requestCache( "Radio116815_cache.dat" );

		Radio116815.getRepeatMode();
	}
	
	@Override
	public final void onServiceDisconnected( ComponentName className )
	{
		radio.cacheServiceBound = false;
		// Cache-related state is cleared once the bound flag drops.
		radio.audioCacheService = null;
		Radio116815.getRepeatMode();
	}
}
