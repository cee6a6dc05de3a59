/*
 * Receiver of loaded drawables. The loader's delivery tasks call it through the loader's Handler.
 */
package com.brivitro.classic;

import android.graphics.drawable.Drawable;

public interface DrawableTarget {
   void onDrawableReady(Drawable drawable);
}
