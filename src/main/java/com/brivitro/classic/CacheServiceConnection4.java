/*
 * Connects the activity to the cache service: on connect it stores the service taken from the
 * WeakBinder and requests the activity's cache file, and on disconnect it clears both the bound
 * flag and the reference.
 */
package com.brivitro.classic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection4 implements ServiceConnection {
    final Radio116824 radio;

    CacheServiceConnection4(Radio116824 radio116824) {
        radio = radio116824;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        radio.audioCacheService = (AudioCacheService) ((WeakBinder) service).getTarget();
        radio.cacheServiceBound = true;
        radio.audioCacheService.requestCache("Radio116824_cache.dat");
        radio.getShuffleMode();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        radio.cacheServiceBound = false;
        // Setting the reference to null lets the null checks in the cache sync task see that the
        // service is gone.
        radio.audioCacheService = null;
        radio.getShuffleMode();
    }
}
