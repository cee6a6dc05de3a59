/*
 * Keeps the radio's audioCacheService field in step with the binding: set to the bound service on
 * connect, and null again on disconnect.
 */
package com.brivitro.classic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionA implements ServiceConnection {
    final Radio116823 radio;

    CacheServiceConnectionA(Radio116823 radio116823) {
        radio = radio116823;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Casts the binder to WeakBinder and its target to AudioCacheService; a binder of any
        // other type throws ClassCastException here.
        radio.audioCacheService = (AudioCacheService) ((WeakBinder) service).getTarget();
        // Loads the cache from Radio116823_cache.dat as soon as the service binds.
        radio.audioCacheService.requestCache("Radio116823_cache.dat");
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        radio.audioCacheService = null;
    }
}
