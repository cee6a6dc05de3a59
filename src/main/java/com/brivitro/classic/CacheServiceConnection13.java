package com.brivitro.classic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Service connector for audio cache service
 */
final class CacheServiceConnection13 implements ServiceConnection {

    final Radio116840 radio;

    CacheServiceConnection13(Radio116840 radio) {
        this.radio = radio;
    }

    /**
     * Connection handler for cache service
     *
     * @param component ComponentName
     * @param binder    IBinder
     */
    @Override
    public void onServiceConnected(ComponentName component,
                                   IBinder binder) {

        // The binder must be a WeakBinder wrapping an AudioCacheService, or this cast throws
        // ClassCastException.
        this.radio.audioCacheService = (AudioCacheService) ((WeakBinder) binder).getTarget();
        this.radio.cacheServiceBound = true;

        // The cache is requested from a fixed file name as soon as the service is bound.
        this.radio.audioCacheService.requestCache("Radio116840_cache.dat");

        this.radio.getPlaylistMode();
    }

    /**
     * Disconnection handler for cache service
     *
     * @param component ComponentName
     */
    @Override
    public void onServiceDisconnected(ComponentName component) {
        this.radio.cacheServiceBound = false;

        this.radio.audioCacheService = null;

        this.radio.getPlaylistMode();
    }
}
