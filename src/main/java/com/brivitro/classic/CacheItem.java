package com.brivitro.classic;

/**
 * One entry of AudioCacheMap: its state, the path of its file, whether that file is present on
 * disk, and the saved playback position.
 */
public final class CacheItem {
    private static final CacheItem EMPTY = new CacheItem();

    CacheState state = CacheState.NONE;
    String path = "";
    boolean cached;
    int position;

    /** Returned where no entry exists; never stored in a map. */
    public static CacheItem empty() {
        return EMPTY;
    }

    public CacheState getState() {
        return state;
    }

    /** True while the downloaded file is present on disk. */
    public boolean isCached() {
        return cached;
    }
}
