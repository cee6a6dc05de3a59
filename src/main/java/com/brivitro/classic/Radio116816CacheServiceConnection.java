/*
 * Tracks the cache service binding. On connect it takes the service from the WeakBinder, marks it
 * bound, asks it for the Radio116816_cache.dat cache, then calls currentPlaybackOrder. On
 * disconnect it clears the flag and the reference before calling currentPlaybackOrder again.
 */
package com.brivitro.classic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio116816CacheServiceConnection implements ServiceConnection {

    final Radio116816 radio;

    Radio116816CacheServiceConnection(Radio116816 r) {
        radio = r;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder binder) {
        radio.cacheService = (AudioCacheService) ((WeakBinder) binder).getTarget();
        // cacheServiceBound is set before the request and cleared on disconnect.
        radio.cacheServiceBound = true;
        radio.cacheService.requestCache("Radio116816_cache.dat");
        // The return value of currentPlaybackOrder is not used here.
        radio.currentPlaybackOrder();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        radio.cacheServiceBound = false;
        // Cleared so later code checking radio.cacheService for null stops using the service.
        radio.cacheService = null;
        radio.currentPlaybackOrder();
    }

}
