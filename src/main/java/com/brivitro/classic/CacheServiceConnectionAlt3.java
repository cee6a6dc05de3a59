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
        // Same WeakBinder cast as the audio connection. cacheBound is set before the cache file is
        // requested.
        radio.cacheService = (AudioCacheService) ((WeakBinder) service).getTarget();
        radio.cacheBound = true;
        // Each screen class asks for its own cache file name, so screens do not share cache data.
        radio.cacheService.requestCache("Radio116834_cache.dat");
        Radio116834.getPlaybackMode();
    }
    
    @Override
    public final void onServiceDisconnected(final ComponentName name)
    {
        radio.cacheBound = false;
        // Cache state is cleared only after cacheBound has been dropped.
        Radio116834.clearCacheState(radio);
        Radio116834.getPlaybackMode();
    }
    
    final Radio116834 radio;
}
