package com.brivitro.classic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio116836CacheConnection implements ServiceConnection {
    final Radio116836 radio;

    Radio116836CacheConnection(Radio116836 radio) {
        this.radio = radio;
    }

    /**
     * The cache file name is tied to this activity class. cacheBound records that the cache
     * service is connected.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        this.radio.mCacheService = (AudioCacheService)((WeakBinder)binder).getTarget();
        this.radio.cacheBound = true;
        this.radio.mCacheService.requestCache("Radio116836_cache.dat");
        Radio116836.defaultRepeatMode();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        this.radio.cacheBound = false;
        this.radio.mCacheService = null;
        Radio116836.defaultRepeatMode();
    }
}
