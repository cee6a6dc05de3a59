/*
 * Tracks the binding to the audio cache service. On connect it unwraps the service from the
 * WeakBinder, records the bound state and asks for this activity's cache file. On disconnect it
 * drops the reference. Both paths then call getPlaylistMode and discard its result.
 */
package com.brivitro.classic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio116835CacheConnection implements ServiceConnection {
    final Radio116835 radio;

    Radio116835CacheConnection(Radio116835 radio) {
        this.radio = radio;
    }

    /**
     * The cache file name is tied to this activity class. cacheServiceBound records that the cache
     * service is connected.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        this.radio.audioCacheService = (AudioCacheService)((WeakBinder)binder).getTarget();
        this.radio.cacheServiceBound = true;
        this.radio.audioCacheService.requestCache("Radio116835_cache.dat");
        this.radio.getPlaylistMode();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Clearing both fields lets code that checks audioCacheService for null, such as the
        // refresh task, skip cache work.
        this.radio.cacheServiceBound = false;
        this.radio.audioCacheService = null;
        this.radio.getPlaylistMode();
    }
}
