package com.brivitro.classic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * {@link ServiceConnection} for the cache service.
 */
final class Radio116819CacheServiceConnection implements ServiceConnection {

    /**
     * Outer instance.
     */
    final Radio116819 radio;

    Radio116819CacheServiceConnection(Radio116819 radio) {
        this.radio = radio;
    }

    /**
     * Keeps the service, marks the cache as bound and asks for this activity's own cache file.
     */
    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.radio.cacheService = (AudioCacheService) ((WeakBinder) service).getTarget();
        this.radio.cacheServiceBound = true;
        this.radio.cacheService.requestCache("Radio116819_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.radio.cacheServiceBound = false;
        this.radio.cacheService = null;
    }
}
