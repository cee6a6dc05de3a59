package com.brivitro.classic;

/**
 * The listener a freshly loaded map gets from the loader receiver; it reports to the same service.
 */
final class CacheLoadListener extends CacheChangeListener {

    CacheLoadListener(AudioCacheService$AudioCacheLoaderReceiver receiver) {
        super(receiver.service);
    }
}
