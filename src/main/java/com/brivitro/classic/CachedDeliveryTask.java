/*
 * Posted through the loader's Handler for a request whose icon was already cached. When run, it
 * fetches the drawable from the cache again, so an entry evicted or a context collected in the
 * meantime means no callback at all.
 */
package com.brivitro.classic;

import android.graphics.drawable.Drawable;

final class CachedDeliveryTask implements Runnable {
    final DrawableRequest request;
    final DrawableLoaderTask loader;

    CachedDeliveryTask(DrawableLoaderTask loader, DrawableRequest request) {
        this.loader = loader;
        this.request = request;
    }

    @Override
    public final void run() {
        if(this.request.target != null) {
            Drawable drawable = this.loader.loader.cache.getDrawable(this.request.iconId);
            if(drawable != null) {
                this.request.target.onDrawableReady(drawable);
            }
        }

    }
}
