package com.brivitro.classic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * {@link ServiceConnection} for the cache service.
 */
final class Radio116818CacheServiceConnection implements ServiceConnection {

    /**
     * Outer instance.
     */
    final Radio116818 radio;

    /**
     * C'tor.
     */
    Radio116818CacheServiceConnection(Radio116818 radio) {
        // Holds the activity so the callbacks below can update its cache fields.
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a WeakBinder wrapping an AudioCacheService, or these casts throw.
        this.radio.cacheService = (AudioCacheService) ((WeakBinder) service).getTarget();

        // Indicate that the cache service is bound
        this.radio.cacheServiceBound = true;

        // Requested only after cacheService is assigned above; each activity class asks for its
        // own cache file name.
        this.radio.cacheService.requestCache("Radio116818_cache.dat");

        this.radio.getPlaylistMode();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Reverses onServiceConnected: the flag goes off, then cache state is cleared.
        this.radio.cacheServiceBound = false;
        this.radio.cacheService = null;
        this.radio.getPlaylistMode();
    }
}
