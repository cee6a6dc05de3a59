/*
 * Tracks Radio116842's cache service binding. On connect, it takes the AudioCacheService from the
 * WeakBinder, sets cacheServiceBound and requests this screen's own cache file. On disconnect, it
 * clears the flag and nulls the reference, so readers of audioCacheService then see null.
 */
package com.brivitro.classic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class SecondaryCacheConnection implements ServiceConnection {
    private final Radio116842 radio;

    SecondaryCacheConnection(Radio116842 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        WeakBinder binder = (WeakBinder) service;
        radio.audioCacheService = (AudioCacheService) binder.getTarget();
        radio.cacheServiceBound = true;
        // The file name is specific to this screen and differs from the one Radio116841 requests.
        radio.audioCacheService.requestCache("Radio116842_cache.dat");

        Radio116842.defaultRepeatMode();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Clears the bound flag, then drops the service.
        radio.cacheServiceBound = false;
        radio.audioCacheService = null;

        Radio116842.defaultRepeatMode();
    }
}
