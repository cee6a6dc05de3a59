package com.brivitro.classic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection10 implements ServiceConnection
{
    CacheServiceConnection10(final Radio116833 radio)
    {
        this.radio = radio;
    }
    
    @Override
    public final void onServiceConnected(final ComponentName name, final IBinder service)
    {
        // Same WeakBinder cast as the audio connection. The bound flag (cacheServiceBound) is set
        // before the cache file is requested.
        radio.cacheService = (AudioCacheService) ((WeakBinder) service).getTarget();
        radio.cacheServiceBound = true;
        // Each screen class asks for its own cache file name, so screens do not share cache data.
        radio.cacheService.requestCache("Radio116833_cache.dat");
        radio.getRepeatMode();
    }
    
    @Override
    public final void onServiceDisconnected(final ComponentName name)
    {
        radio.cacheServiceBound = false;
        // The cache service is dropped only after the bound flag has been cleared.
        radio.cacheService = null;
        radio.getRepeatMode();
    }
    
    final Radio116833 radio;
}
