/*
 * Links Radio116839 to an AudioCacheService held in audioCacheService. Connecting unwraps the
 * service, flags it bound and asks for Radio116839_cache.dat. Disconnecting clears the flag and
 * the reference. Both callbacks then call currentPlaylistMode.
 */
package com.brivitro.classic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt4 implements ServiceConnection {
    final Radio116839 radio;

    CacheServiceConnectionAlt4(Radio116839 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be a WeakBinder wrapping an AudioCacheService. cacheServiceBound tracks
        // the cache service.
        this.radio.audioCacheService = (AudioCacheService) ((WeakBinder) binder).getTarget();
        this.radio.cacheServiceBound = true;
        this.radio.audioCacheService.requestCache("Radio116839_cache.dat");
        this.radio.currentPlaylistMode();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.radio.cacheServiceBound = false;
        this.radio.audioCacheService = null;
        // currentPlaylistMode runs after both fields are cleared, so it sees the unbound state.
        this.radio.currentPlaylistMode();
    }
}
