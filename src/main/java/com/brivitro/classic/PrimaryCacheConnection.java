/*
 * Tracks Radio116841's cache service binding. On connect, it takes the AudioCacheService from the
 * WeakBinder, sets cacheBound and requests this screen's cache file. On disconnect, it clears
 * cacheBound and resyncs the cache with the playlist.
 */
package com.brivitro.classic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PrimaryCacheConnection implements ServiceConnection {
    private final Radio116841 radio;

    PrimaryCacheConnection(Radio116841 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        WeakBinder binder = (WeakBinder) service;
        // Both casts throw unless the binder is a WeakBinder whose target is an AudioCacheService.
        radio.audioCacheService = (AudioCacheService) binder.getTarget();
        radio.cacheBound = true;
        radio.audioCacheService.requestCache("Radio116841_cache.dat");

        Radio116841.getRepeatMode();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.cacheBound = false;
        // The audioCacheService field is left set when the sync is requested.
        radio.syncCacheWithPlaylist();
        Radio116841.getRepeatMode();
    }
}
