/*
 * Connects Radio116838 to an AudioCacheService. On connect it unwraps the service, marks it bound
 * and requests its cache file. On disconnect it clears both, and each side then calls
 * getPlaylistMode.
 */
package com.brivitro.classic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection12 implements ServiceConnection {
    final Radio116838 radio;

    CacheServiceConnection12(Radio116838 activity) {
        this.radio = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // Throws ClassCastException unless the binder is a WeakBinder holding an
        // AudioCacheService.
        this.radio.cacheService = (AudioCacheService) ((WeakBinder) binder).getTarget();
        this.radio.cacheServiceBound = true;
        this.radio.cacheService.requestCache("Radio116838_cache.dat");
        this.radio.getPlaylistMode();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.radio.cacheServiceBound = false;
        this.radio.cacheService = null;
        this.radio.getPlaylistMode();
    }
}
