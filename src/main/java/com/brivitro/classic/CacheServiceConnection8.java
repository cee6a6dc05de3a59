/*
 * Binds a Radio116830 to the audio cache service. On connect it unwraps the service from the
 * WeakBinder, sets cacheServiceBound, asks for the activity's own cache file and calls
 * getPlaylistMode. On disconnect it drops the service and calls getPlaylistMode again.
 */
package com.brivitro.classic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Tracks whether the cache service is bound, using cacheServiceBound.
 */
final class CacheServiceConnection8 implements ServiceConnection {
    final Radio116830 radio;

    CacheServiceConnection8(Radio116830 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder binder) {
        // The binder must be a WeakBinder or this cast throws; the field is assigned before
        // requestCache because that call goes through it.
        radio.audioCacheService = (AudioCacheService) ((WeakBinder) binder).getTarget();
        radio.cacheServiceBound = true;
        radio.audioCacheService.requestCache("Radio116830_cache.dat");
        radio.getPlaylistMode();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // cacheServiceBound is cleared with the cache service.
        radio.cacheServiceBound = false;
        radio.audioCacheService = null;
        radio.getPlaylistMode();
    }
}
