package com.brivitro.classic;

import android.view.animation.Animation;

/**
 * SlidingPanel's listener for its fade animation. The panel keeps its open state private, so
 * there is nothing here for the listener to update.
 */
final class PanelAnimationListener implements Animation.AnimationListener {
    final SlidingPanel panel;

    PanelAnimationListener(SlidingPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
