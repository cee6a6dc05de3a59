package com.brivitro.classic;

/** Told by AudioCacheMap whenever an entry's CacheState changes. */
public interface CacheListener {
    void onStatusChanged(String uri, CacheState state);
}
