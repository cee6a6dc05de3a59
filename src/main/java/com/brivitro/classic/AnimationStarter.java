/*
 * Starts an Animation on a View later, holding the view through a WeakReference so that this
 * Runnable does not keep it reachable. The visibility test happens at run time, not at
 * construction, so an INVISIBLE view still animates.
 */
package com.brivitro.classic;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class AnimationStarter implements Runnable {
    private final Animation animation;
    private final WeakReference viewRef;

    public AnimationStarter(View view, Animation animation) {
        this.viewRef = new WeakReference(view);
        this.animation = animation;
    }

    @Override
    public final void run() {
        View view = (View)this.viewRef.get();
        Animation animation = this.animation;
        // Gone or already collected views get no animation.
        if(view != null && animation != null && view.getVisibility() != View.GONE) {
            view.startAnimation(animation);
        }

    }
}
