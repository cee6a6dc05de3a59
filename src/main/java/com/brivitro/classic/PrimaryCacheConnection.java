package com.brivitro.classic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection to the audio cache service; each screen asks for its own cache file.
 */
final class PrimaryCacheConnection implements ServiceConnection {
    private final Radio116841 r__primary;

    PrimaryCacheConnection(Radio116841 primary) {
        super();
        r__primary = primary;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // Works only with a service whose binder is a WeakBinder; any other binder throws
        // ClassCastException.
        WeakBinder binder = (WeakBinder) service;
        r__primary.audioCacheService = (AudioCacheService) binder.getTarget();
        r__primary.cacheBound = true;
        // The file name is per screen, so the two screens keep separate caches.
        r__primary.audioCacheService.requestCache("Radio116841_cache.dat");

        Radio116841.getRepeatMode();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Clears the bound flag before the sync runs.
        r__primary.cacheBound = false;
        r__primary.syncCacheWithPlaylist();
        Radio116841.getRepeatMode();
    }
}
