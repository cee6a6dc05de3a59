/*
 * Stores the cache service on Radio116832 once it binds and marks the activity started. It then
 * asks the service for the activity's cache file and calls getPlaybackMode. On disconnect it
 * clears started, releases the cache state and calls getPlaybackMode again.
 */
package com.brivitro.classic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection9 implements ServiceConnection
{
    final Radio116832 radio;

    CacheServiceConnection9(Radio116832 r)
    {
        this.radio = r;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service)
    {
        // The binder must be a WeakBinder whose target is an AudioCacheService; anything else
        // throws ClassCastException.
        AudioCacheService local = (AudioCacheService) ((WeakBinder) service).getTarget();
        this.radio.cacheService = local;
        this.radio.started = true;
        // This runs after the field is assigned, because the call goes through that field.
        this.radio.cacheService.requestCache("Radio116832_cache.dat");
        this.radio.getPlaybackMode();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        this.radio.started = false;
        this.radio.releaseCacheState();
        this.radio.getPlaybackMode();
    }
}
