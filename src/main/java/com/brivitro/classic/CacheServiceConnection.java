/*
 * Binds Radio116814 to the audio cache service. On connect it unwraps the WeakBinder target,
 * stores it with a bound flag and requests the activity's cache file; on disconnect it clears
 * both.
 */
package com.brivitro.classic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection
{
	final Radio116814 radio;
	
	CacheServiceConnection( Radio116814 radio )
	{
		this.radio = radio;
	}
	
	@Override
	public final void onServiceConnected( ComponentName className, IBinder service )
	{
		// The binder must be a WeakBinder whose target is an AudioCacheService, or this cast
		// fails.
		radio.cacheService = (AudioCacheService)( (WeakBinder)service ).getTarget();
		radio.cacheServiceBound = true;

		radio.cacheService.requestCache( "Radio116814_cache.dat" );

		Radio116814.getRepeatMode();
	}
	
	@Override
	public final void onServiceDisconnected( ComponentName className )
	{
		radio.cacheServiceBound = false;
		radio.cacheService = null;
		Radio116814.getRepeatMode();
	}
}
