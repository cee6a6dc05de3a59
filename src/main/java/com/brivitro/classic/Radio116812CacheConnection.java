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
     * Unwraps the cache service from the WeakBinder, marks the activity restored, then asks the
     * service to load this activity's own cache file.
     */
    public final void onServiceConnected( final ComponentName className, final IBinder service )
    {
        activity.audioCacheService = (AudioCacheService) ( (WeakBinder) service ).getTarget();

        activity.restored = true;
        activity.audioCacheService.requestCache( "Radio116812_cache.dat" );
        Radio116812.getPlaylistKey();
    }


    /**
     * Clears restored and the activity's service state.
     */
    public final void onServiceDisconnected( final ComponentName className )
    {
        activity.restored = false;
        Radio116812.clearServiceState( activity );
        Radio116812.getPlaylistKey();
    }
}
