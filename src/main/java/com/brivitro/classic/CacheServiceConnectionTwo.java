/*
 * Binds a Radio116831 to the audio cache service through its cacheService field. On connect it
 * sets cacheServiceBound and requests the "Radio116831_cache.dat" cache. On disconnect it clears
 * both fields. Both callbacks end with a call to getPlaylistMode.
 */
package com.brivitro.classic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Tracks whether the cache service is bound, using cacheServiceBound.
 */
final class CacheServiceConnectionTwo implements ServiceConnection {
    final Radio116831 radio;

    CacheServiceConnectionTwo(Radio116831 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder binder) {
        // The binder must be a WeakBinder for this cast; cacheService is set first because
        // requestCache below is called through it.
        radio.cacheService = (AudioCacheService) ((WeakBinder) binder).getTarget();
        radio.cacheServiceBound = true;
        radio.cacheService.requestCache("Radio116831_cache.dat");
        radio.getPlaylistMode();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // cacheServiceBound is cleared with the cache service.
        radio.cacheServiceBound = false;
        radio.cacheService = null;
        radio.getPlaylistMode();
    }
}
