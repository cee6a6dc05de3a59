package com.brivitro.classic;

import android.widget.ScrollView;

/**
 * Restores the saved vertical scroll offset of the track info view; horizontal is always 0.
 */
final class SecondaryScrollRunnable implements Runnable {
    private final Radio116842 r__secondary;
    private final ScrollView r_holder;

    SecondaryScrollRunnable(Radio116842 secondary,
                            ScrollView holder) {
        super();
        r__secondary = secondary;
        r_holder = holder;
    }

    @Override
    public final void run() {
        r_holder.scrollTo(0, r__secondary.trackInfoScrollY);
    }
}
