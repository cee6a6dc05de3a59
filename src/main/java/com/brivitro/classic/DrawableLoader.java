package com.brivitro.classic;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Loads icons from the icon array off the main path and hands them back through a Handler bound to
 * the thread that constructs it.
 */
public final class DrawableLoader {
    final DrawableCache cache;
    WeakReference contextRef = null;
    WeakReference iconArrayRef = null;
    private int iconArrayResId = 0;
    final Handler handler = new Handler();
    Thread loaderThread = null;
    final DrawableLoaderTask loaderTask = new DrawableLoaderTask(this, (byte)0);
    final List requestQueue;
    /**
     * True while a loader thread drains the queue. Guarded by requestQueue's lock.
     */
    private boolean loading;

    DrawableLoader(DrawableCache cache, Context context) {
        this.cache = cache;
        // The list's own lock guards it, since load adds to it on the main thread.
        this.requestQueue = Collections.synchronizedList(new ArrayList());
        this.iconArrayResId = R.array.activity_000_icons;
        this.contextRef = new WeakReference(context);
        Resources resources = context.getResources();
        if(resources != null) {
            // The array is held weakly and may be collected. DrawableLoaderTask then reloads it
            // through reloadIcons.
            this.iconArrayRef = new WeakReference(resources.obtainTypedArray(R.array.activity_000_icons));
        }

        // The thread is only created here, not started.
        this.loaderThread = new Thread(this.loaderTask);
    }

    /**
     * Queues the icon at index iconId of the icon array for target, and starts a loader thread
     * unless one is draining the queue. A Thread runs only once, so each start makes a new one.
     */
    public final void load(int iconId, DrawableTarget target) {
        DrawableRequest request = new DrawableRequest(this, (byte)0);
        request.iconId = iconId;
        request.target = target;
        synchronized(this.requestQueue) {
            this.requestQueue.add(request);
            if(this.loading) {
                return;
            }
            this.loading = true;
        }

        this.loaderThread = new Thread() {
            @Override
            public void run() {
                // loaderTask returns once the queue is empty. The flag is cleared under the queue's
                // lock, so a request queued meanwhile is either seen here or starts a new thread.
                do {
                    loaderTask.run();
                } while(!isDrained());
            }
        };
        this.loaderThread.start();
    }

    private boolean isDrained() {
        synchronized(this.requestQueue) {
            this.loading = !this.requestQueue.isEmpty();
            return !this.loading;
        }
    }

    /**
     * A recycled TypedArray must not be read again. An array that was already collected is
     * skipped.
     */
    public final void recycleIcons() {
        if(this.iconArrayRef != null) {
            TypedArray icons = (TypedArray)this.iconArrayRef.get();
            if(icons != null) {
                icons.recycle();
            }
        }

    }

    public final void reloadIcons(Resources resources) {
        // The old array is recycled before a new one is obtained. With null Resources no new array
        // is obtained.
        this.recycleIcons();
        if(resources != null) {
            this.iconArrayRef = new WeakReference(resources.obtainTypedArray(this.iconArrayResId));
        }

    }
}
