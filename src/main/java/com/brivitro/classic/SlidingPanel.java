/*
 * A LinearLayout panel that starts closed. At construction it reads its animation duration from
 * the SlidingPanel styleable and loads the fade animation; a listener that holds this panel is
 * created with it.
 */
package com.brivitro.classic;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

public class SlidingPanel extends LinearLayout {
    private int animationDuration = 300;
    private boolean isOpen = false;
    private Animation fadeAnimation = null;
    Animation.AnimationListener animationListener = new PanelAnimationListener(this);

    public SlidingPanel(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, Styleables.SlidingPanel, 0, 0);
        // Index 0 of the Styleables.SlidingPanel attributes; when the attribute is missing, 300 is
        // used, the same as the field's initial value.
        animationDuration = a.getInt(0, 300);
        // The TypedArray must not be used after recycle, so the value is read first.
        a.recycle();

        fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.fade);

        String message = "SlidingPanel construct isOpen: " + isOpen;
    }
}
