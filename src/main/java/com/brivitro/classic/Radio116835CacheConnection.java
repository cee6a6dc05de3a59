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
     * The cache file name is tied to this activity class. playerActive records that the cache
     * service is connected.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        this.radio.audioCacheService = (AudioCacheService)((WeakBinder)binder).getTarget();
        this.radio.playerActive = true;
        this.radio.audioCacheService.requestCache("Radio116835_cache.dat");
        Radio116835.getPlaybackMode();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        this.radio.playerActive = false;
        this.radio.clearCacheConnection();
        Radio116835.getPlaybackMode();
    }
}
