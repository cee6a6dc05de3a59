package com.brivitro.classic;

/**
 * Set on AudioCacheService's map: each item state change goes out as a STATUS_CHANGE broadcast.
 */
class CacheChangeListener implements CacheListener {
    private final AudioCacheService service;

    CacheChangeListener(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onStatusChanged(String uri, CacheState state) {
        service.broadcastStatusChange(uri, state);
    }
}
