/*
 * Binder holding its target only through a weak reference, so getTarget() returns null once that
 * object has been garbage-collected.
 */
package com.brivitro.classic;

import android.os.Binder;

import java.lang.ref.WeakReference;

public final class WeakBinder extends Binder {

    private WeakReference reference;
    private String tag = "LocalBinder";
 
    public WeakBinder(Object activity) {
        reference = new WeakReference<>(activity);
    }
 
    public final Object getTarget() {
        return reference.get();
    }
}
