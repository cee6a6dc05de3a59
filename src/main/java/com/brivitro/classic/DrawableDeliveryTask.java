/*
 * Posted through the loader's Handler for a freshly decoded icon. It hands the drawable captured
 * on the loader thread to the request's target, and does nothing when the request has no target.
 */
package com.brivitro.classic;

import android.graphics.drawable.Drawable;

final class DrawableDeliveryTask implements Runnable {
    final DrawableRequest request;
    final DrawableLoaderTask loader;
    final Drawable drawable;

    DrawableDeliveryTask(DrawableLoaderTask loader, DrawableRequest request, Drawable drawable) {
        this.loader = loader;
        this.request = request;
        this.drawable = drawable;
    }

    @Override
    public final void run() {
        if(this.request.target != null) {
            Drawable drawable = this.drawable;
            this.request.target.onDrawableReady(drawable);
        }

    }
}
