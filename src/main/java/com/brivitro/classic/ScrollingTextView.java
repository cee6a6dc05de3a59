/*
 * Keeps marquee text scrolling by making focus one-way: isFocused always reports true, and losses
 * of view focus or window focus are swallowed before TextView gets them.
 */
package com.brivitro.classic;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that always reports itself as focused, so that marquee text scrolls without the
 * view having to take focus.
 */
public class ScrollingTextView extends TextView {
    public ScrollingTextView(final Context context) {
        super(context);
    }

    public ScrollingTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollingTextView(Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean isFocused() {
        return true;
    }

    @Override
    protected void onFocusChanged(final boolean focused, final int direction,
                                  final Rect previouslyFocusedRect) {
        // Only gaining focus is passed to TextView, so TextView's own state never records a loss,
        // which keeps it consistent with isFocused.
        if (focused) {
            super.onFocusChanged(focused, direction, previouslyFocusedRect);
        }
    }

    @Override
    public void onWindowFocusChanged(final boolean hasWindowFocus) {
        // A window losing focus is likewise not passed on; only gaining window focus reaches
        // TextView.
        if (hasWindowFocus) {
            super.onWindowFocusChanged(hasWindowFocus);
        }
    }
}
