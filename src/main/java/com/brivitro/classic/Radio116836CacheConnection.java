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
     * The cache file name is tied to this activity class. playerRestored records that the cache
     * service is connected.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        this.radio.cacheService = (AudioCacheService)((WeakBinder)binder).getTarget();
        this.radio.playerRestored = true;
        this.radio.cacheService.requestCache("Radio116836_cache.dat");
        Radio116836.getPlaybackMode();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        this.radio.playerRestored = false;
        this.radio.clearCacheConnection();
        Radio116836.getPlaybackMode();
    }
}
