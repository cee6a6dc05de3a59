package com.brivitro.classic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio116812CacheConnection
        implements ServiceConnection
{
    Radio116812CacheConnection( final Radio116812 activity )
    {
        this.activity = activity;
    }


    final Radio116812 activity;


    /**
     * Unwraps the cache service from the WeakBinder, marks the cache service bound, then asks the
     * service to load this activity's own cache file.
     */
    public final void onServiceConnected( final ComponentName className, final IBinder service )
    {
        activity.audioCacheService = (AudioCacheService) ( (WeakBinder) service ).getTarget();

        activity.cacheServiceBound = true;
        activity.audioCacheService.requestCache( "Radio116812_cache.dat" );
        activity.getPlaylistOrder();
    }


    /**
     * Clears the bound flag and the activity's cache service.
     */
    public final void onServiceDisconnected( final ComponentName className )
    {
        activity.cacheServiceBound = false;
        activity.audioCacheService = null;
        activity.getPlaylistOrder();
    }
}
