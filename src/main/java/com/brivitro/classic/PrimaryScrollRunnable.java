package com.brivitro.classic;

import android.widget.ScrollView;

/**
 * Restores the saved vertical scroll offset; horizontal is always 0.
 */
final class PrimaryScrollRunnable implements Runnable {
    private final Radio116841 r__primary;
    private final ScrollView r_holder;

    PrimaryScrollRunnable(Radio116841 primary, ScrollView holder) {
        super();
        r__primary = primary;
        r_holder = holder;
    }

    @Override
    public final void run() {
        r_holder.scrollTo(0, r__primary.trackInfoScrollY);
    }
}
