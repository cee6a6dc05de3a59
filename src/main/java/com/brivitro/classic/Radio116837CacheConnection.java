/*
 * Tracks the audio cache service binding for Radio116837. On connect, it unwraps the service from
 * the WeakBinder, marks it bound, asks for the cache file Radio116837_cache.dat, and calls
 * getPlaylistMode. On disconnect, it clears the flag and the reference and calls getPlaylistMode
 * again.
 */
package com.brivitro.classic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio116837CacheConnection
    implements ServiceConnection
{

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        // The binder must be a WeakBinder whose target is an AudioCacheService; otherwise these
        // casts throw ClassCastException.
        activity.audioCacheService = (AudioCacheService)((WeakBinder)binder).getTarget();
        activity.cacheBound = true;
        activity.audioCacheService.requestCache("Radio116837_cache.dat");
        activity.getPlaylistMode();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        // Losing the service also drops the reference to it.
        activity.cacheBound = false;
        activity.audioCacheService = null;
        activity.getPlaylistMode();
    }

    Radio116837CacheConnection(Radio116837 activity)
    {
        this.activity = activity;
    }

    final Radio116837 activity;
}
