/*
 * Ties the Radio116822 activity to the audio cache service: on connect it stores the service and
 * sets cacheServiceBound, and on disconnect it clears both, so callers should check the flag
 * before using audioCacheService.
 */
package com.brivitro.classic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio116822AudioCacheServiceConnection implements ServiceConnection {
    final Radio116822 activity;

    Radio116822AudioCacheServiceConnection(Radio116822 radio116822) {
        activity = radio116822;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a WeakBinder wrapping an AudioCacheService, or the casts throw
        // ClassCastException.
        activity.audioCacheService = (AudioCacheService) ((WeakBinder) service).getTarget();
        activity.cacheServiceBound = true;
        // Loads the cache from Radio116822_cache.dat as soon as the service binds.
        activity.audioCacheService.requestCache("Radio116822_cache.dat");
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.cacheServiceBound = false;
        activity.audioCacheService = null;
    }
}
