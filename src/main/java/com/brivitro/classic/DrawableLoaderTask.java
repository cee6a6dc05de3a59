/*
 * Drains DrawableLoader's request queue on a background thread, oldest request first, until the
 * queue is empty. Each request is answered from the cache when possible. Otherwise the icon is
 * decoded from the loader's icon TypedArray, cached, and handed back through the loader's Handler,
 * so targets run on that Handler's thread. Requests that cannot be served (no context, index out
 * of range, resource not found) are dropped with no callback. Returning on an empty queue lets the
 * loader thread recheck under the queue lock and then stop.
 */
package com.brivitro.classic;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

final class DrawableLoaderTask implements Runnable {
    final DrawableLoader loader;

    DrawableLoaderTask(DrawableLoader loader, byte marker) {
        this(loader);
    }

    private DrawableLoaderTask(DrawableLoader loader) {
        this.loader = loader;
    }

    @Override
    public final void run() {
        // Locking on this task means that if two threads ever run it, they drain one after the
        // other. The list's own lock covers only single calls.
        synchronized(this) {
            while(true) {
                // size and remove(0) are separate calls on the synchronized list. load only
                // appends while this runs, so a non-empty size still holds at the remove.
                if(this.loader.requestQueue.size() > 0) {
                    DrawableRequest request = (DrawableRequest)this.loader.requestQueue.remove(0);
                    if(request != null) {
                        // Both checks are needed because hasDrawable only tests for a stored
                        // bitmap, while getDrawable also returns null once the context is gone. On
                        // a hit, the drawable is fetched again at delivery time.
                        if(this.loader.cache.hasDrawable(request.iconId) && this.loader.cache.getDrawable(request.iconId) != null) {
                            this.loader.handler.post(new CachedDeliveryTask(this, request));
                            continue;
                        }

                        Context context = null;
                        if(this.loader.contextRef != null) {
                            context = (Context)this.loader.contextRef.get();
                        }

                        TypedArray icons = null;
                        if(this.loader.iconArrayRef != null) {
                            icons = (TypedArray)this.loader.iconArrayRef.get();
                        }

                        // The icon array may have been collected; reload it from the context.
                        if(icons == null && context != null) {
                            // reloadIcons recycles the previous array if it is still reachable,
                            // then obtains a fresh one from these resources.
                            this.loader.reloadIcons(context.getResources());
                            if(this.loader.iconArrayRef != null) {
                                icons = (TypedArray)this.loader.iconArrayRef.get();
                            }
                        }

                        // Example: with 10 icons, iconId 9 loads. iconId 10 passes this bound but
                        // fails the length check below, and -1 fails here. Either failure drops
                        // the request without a callback.
                        if(context != null && icons != null && request != null && request.iconId >= 0 && request.iconId < 16777215) {
                            try {
                                if(request.iconId < icons.length()) {
                                    Drawable drawable = icons.getDrawable(request.iconId);
                                    if(drawable != null) {
                                        // The drawable is cached before the delivery is posted, so
                                        // a later request for the same id is served from the
                                        // cache.
                                        this.loader.cache.putDrawable(request.iconId, drawable);
                                        this.loader.handler.post(new DrawableDeliveryTask(this, request, drawable));
                                    }
                                }
                            } catch (Resources.NotFoundException e) {
                            }
                        }
                    }
                    continue;
                }

                return;
            }
        }
    }
}
