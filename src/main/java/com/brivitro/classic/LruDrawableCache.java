/*
 * Implements DrawableCache on Picasso's LruCache by storing Bitmaps under the icon id's decimal
 * string. Reads wrap the stored bitmap in a new BitmapDrawable, using the resources of a weakly
 * held context. Writes first flatten any drawable into a bitmap.
 */
package com.brivitro.classic;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.LruCache;

import java.lang.ref.WeakReference;

public final class LruDrawableCache implements DrawableCache {
    private final LruCache lruCache;
    private WeakReference contextRef;

    public LruDrawableCache(Context context) {
        this.contextRef = null;
        this.lruCache = new LruCache(context);
        this.contextRef = new WeakReference(context);
    }

    @Override
    public final Drawable getDrawable(int iconId) {
        // Keys are decimal strings; for example, iconId 42 is stored as "42". A missing bitmap and
        // a collected context both lead to null.
        Bitmap bitmap = this.lruCache.get(Integer.toString(iconId));
        Resources resources = null;
        if(this.contextRef != null) {
            Context context = (Context)this.contextRef.get();
            if(context != null) {
                resources = context.getResources();
            }
        }

        // Each call builds a new BitmapDrawable over the shared cached bitmap, so state such as
        // bounds set on one returned drawable is not carried to the next.
        return bitmap != null && resources != null?new BitmapDrawable(resources, bitmap):null;
    }

    @Override
    public final void putDrawable(int iconId, Drawable drawable) {
        Bitmap bitmap;
        if(drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable)drawable).getBitmap();
        } else {
            // Render other drawables into a bitmap of at least 1x1 pixels.
            int width = drawable.getIntrinsicWidth();
            // Drawables without an intrinsic size, such as a plain colour, report -1. Raising zero
            // or negative sizes to 1 keeps createBitmap from throwing, so such a drawable becomes
            // a 1x1 bitmap.
            if(width <= 0) {
                width = 1;
            }

            int height = drawable.getIntrinsicHeight();
            if(height <= 0) {
                height = 1;
            }

            Bitmap rendered = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap = rendered;
            Canvas canvas = new Canvas(rendered);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }

        // getBitmap can return null, and in that case nothing is stored.
        if(bitmap != null) {
            this.lruCache.set(Integer.toString(iconId), bitmap);
        }

    }

    @Override
    public final boolean hasDrawable(int iconId) {
        // True means a bitmap is stored. It does not check that a context is still available to
        // wrap it, so getDrawable can still return null afterwards.
        return this.lruCache.get(Integer.toString(iconId)) != null;
    }
}
