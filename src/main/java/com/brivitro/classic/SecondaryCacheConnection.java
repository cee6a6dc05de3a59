package com.brivitro.classic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection to the audio cache service; each screen asks for its own cache file.
 */
final class SecondaryCacheConnection implements ServiceConnection {
    private final Radio116842 r__secondary;

    SecondaryCacheConnection(Radio116842 secondary) {
        super();
        r__secondary = secondary;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // Works only with a service whose binder is a WeakBinder; any other binder throws
        // ClassCastException.
        WeakBinder binder = (WeakBinder) service;
        r__secondary.audioCacheService = (AudioCacheService) binder.getTarget();
        r__secondary.cacheServiceBound = true;
        // The file name is per screen, so the two screens keep separate caches.
        r__secondary.audioCacheService.requestCache("Radio116842_cache.dat");

        Radio116842.defaultRepeatMode();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Clears the bound flag, then drops the service.
        r__secondary.cacheServiceBound = false;
        r__secondary.audioCacheService = null;

        Radio116842.defaultRepeatMode();
    }
}
