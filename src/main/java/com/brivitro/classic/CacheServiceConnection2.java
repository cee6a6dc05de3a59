package com.brivitro.classic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2
        implements ServiceConnection
{

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // Binding turns caching on and asks the service for this activity's named cache file.
        radio.cacheService = (AudioCacheService)((WeakBinder)ibinder).getTarget();
        radio.cacheEnabled = true;
        radio.cacheService.requestCache("Radio116821_cache.dat");
        Radio116821.getRingtoneType();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        // Disconnecting turns caching off and clears cache state; cacheService keeps its last
        // reference.
        radio.cacheEnabled = false;
        Radio116821.clearCacheState(radio);
        Radio116821.getRingtoneType();
    }

    CacheServiceConnection2(Radio116821 radio116821)
    {
        radio = radio116821;
    }

    final Radio116821 radio;
}
