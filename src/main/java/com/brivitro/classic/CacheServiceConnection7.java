/*
 * Tracks the cache service binding for a Radio116829 screen. On connect it takes the service out
 * of the WeakBinder, marks it bound and asks it for the screen's cache file. On disconnect it
 * clears the bound flag and stops the time fade.
 */
package com.brivitro.classic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection7 implements ServiceConnection {
    final Radio116829 radio;

    CacheServiceConnection7(Radio116829 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        WeakBinder binder = (WeakBinder) service;
        radio.audioCacheService = (AudioCacheService) binder.getTarget();
        radio.cacheServiceBound = true;
        radio.audioCacheService.requestCache("Radio116829_cache.dat");
        Radio116829.getDefaultRepeatMode();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.cacheServiceBound = false;
        Radio116829.stopTimeFade(radio);
        Radio116829.getDefaultRepeatMode();
    }
}
