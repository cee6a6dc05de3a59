/*
 * Drawable store keyed by icon id. DrawableLoaderTask reads it before decoding and fills it after
 * decoding.
 */
package com.brivitro.classic;

import android.graphics.drawable.Drawable;

public interface DrawableCache {
   Drawable getDrawable(int iconId);

   void putDrawable(int iconId, Drawable drawable);

   boolean hasDrawable(int iconId);
}
