package com.brivitro.classic;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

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
    final ArrayList requestQueue;

    DrawableLoader(DrawableCache cache, Context context) {
        this.cache = cache;
        this.requestQueue = new ArrayList();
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
