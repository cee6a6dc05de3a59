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
        r__secondary.bound = true;
        // The file name is per screen, so the two screens keep separate caches.
        r__secondary.audioCacheService.requestCache("Radio116842_cache.dat");

        Radio116842.getRepeatMode();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Clears the bound flag before the sync runs.
        r__secondary.bound = false;
        r__secondary.syncCacheWithPlaylist();

        Radio116842.getRepeatMode();
    }
}
