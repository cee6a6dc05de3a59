/*
 * Every operation except setListener and getCacheDirectory takes a track URI as its key. The
 * interface covers file paths, each item's state, playback position and cached flag, and
 * whole-item lookups.
 */
package com.brivitro.classic;

/** The download cache, keyed by track URI: implemented by AudioCacheMap and AudioCacheService. */
public interface TrackInfoLoader {
    void setListener(CacheListener listener);

    String getCacheDirectory();

    String generatePath(String uri);

    String getPath(String uri);

    String getPartialPath(String uri);

    void setItemPosition(String uri, int position);

    /**
     * Sets position and state in one call.
     */
    void setItemPositionAndState(String uri, int position, CacheState state);

    CacheState getStatus(String uri);

    void setItemState(String uri, CacheState state);

    void setItemPath(String uri, String path);

    void setItemFlag(String uri, boolean cached);

    boolean containsItem(String uri);

    boolean isCached(String uri);

    CacheItem getItem(String uri);
}
