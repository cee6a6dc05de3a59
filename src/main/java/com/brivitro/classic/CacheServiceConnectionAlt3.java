package com.brivitro.classic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt3 implements ServiceConnection
{
    CacheServiceConnectionAlt3(final Radio116834 radio)
    {
        this.radio = radio;
    }
    
    @Override
    public final void onServiceConnected(final ComponentName name, final IBinder service)
    {
        // Same WeakBinder cast as the audio connection. The bound flag (cacheServiceBound) is set
        // before the cache file is requested.
        radio.audioCacheService = (AudioCacheService) ((WeakBinder) service).getTarget();
        radio.cacheServiceBound = true;
        // Each screen class asks for its own cache file name, so screens do not share cache data.
        radio.audioCacheService.requestCache("Radio116834_cache.dat");
        Radio116834.getRepeatMode();
    }
    
    @Override
    public final void onServiceDisconnected(final ComponentName name)
    {
        radio.cacheServiceBound = false;
        // The cache service is dropped only after the bound flag has been cleared.
        radio.audioCacheService = null;
        Radio116834.getRepeatMode();
    }
    
    final Radio116834 radio;
}
