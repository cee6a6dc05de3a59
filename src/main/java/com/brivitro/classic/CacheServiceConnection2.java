/*
 * Tracks the binding to the audio cache service. Connecting unwraps the service from its
 * WeakBinder, flags it bound and asks it for the cache named Radio116820_cache.dat, while
 * disconnecting clears both the flag and the reference.
 */
package com.brivitro.classic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2
        implements ServiceConnection
{

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        radio.audioCacheService = (AudioCacheService)((WeakBinder)ibinder).getTarget();
        radio.cacheServiceBound = true;
        // The name is a fixed constant, so every connection requests the same cache.
        radio.audioCacheService.requestCache("Radio116820_cache.dat");
        Radio116820.getDefaultRepeatMode();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        // Disconnecting turns caching off and drops the cache service.
        radio.cacheServiceBound = false;
        radio.audioCacheService = null;
        Radio116820.getDefaultRepeatMode();
    }

    CacheServiceConnection2(Radio116820 radio116820)
    {
        radio = radio116820;
    }

    final Radio116820 radio;
}
