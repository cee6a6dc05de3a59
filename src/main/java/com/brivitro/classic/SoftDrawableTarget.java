/*
 * Puts a loaded drawable into an ImageView held through a SoftReference, but only while the view's
 * Integer tag still equals the tag given at construction. A view reused for another icon while a
 * load is pending carries a different tag, so the stale result is ignored. For example, a target
 * built for tag 3 does nothing once the view has been retagged with 7.
 */
package com.brivitro.classic;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

public final class SoftDrawableTarget implements DrawableTarget {
    private final int expectedTag;
    private final SoftReference imageRef;

    public SoftDrawableTarget(ImageView view, int expectedTag) {
        this.imageRef = new SoftReference(view);
        this.expectedTag = expectedTag;
    }

    @Override
    public final void onDrawableReady(Drawable drawable) {
        ImageView view = (ImageView)this.imageRef.get();
        if(view != null) {
            Object tag = view.getTag();
            // Only apply the drawable if the view still waits for this icon.
            if(tag != null && tag instanceof Integer && ((Integer)tag).intValue() == this.expectedTag) {
                // Clearing the tag makes any repeated delivery for the same tag a no-op, so the
                // first drawable applied stays.
                view.setTag(null);
                view.setImageDrawable(drawable);
            }
        }

    }
}
