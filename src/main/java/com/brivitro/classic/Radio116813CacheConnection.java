package com.brivitro.classic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio116813CacheConnection
        implements ServiceConnection
{
    Radio116813CacheConnection( final Radio116813 activity )
    {
        this.activity = activity;
    }


    final Radio116813 activity;


    /**
     * Unwraps the cache service from the WeakBinder, sets cacheServiceBound, then asks the service
     * to load this activity's own cache file.
     */
    public final void onServiceConnected( final ComponentName className, final IBinder service )
    {
        activity.audioCacheService = (AudioCacheService) ( (WeakBinder) service ).getTarget();

        activity.cacheServiceBound = true;
        activity.audioCacheService.requestCache( "Radio116813_cache.dat" );
        activity.getPlaylistMode();
    }


    /**
     * Clears cacheServiceBound and the activity's cache service.
     */
    public final void onServiceDisconnected( final ComponentName className )
    {
        activity.cacheServiceBound = false;
        activity.audioCacheService = null;
        activity.getPlaylistMode();
    }
}
