/*
 * When run, scrolls the given ScrollView to the vertical offset in the activity's
 * trackInfoScrollY, with the horizontal offset at 0.
 */
package com.brivitro.classic;

import android.widget.ScrollView;

final class TrackInfoScrollRunnable implements Runnable {
    final Radio116822 activity;
    final ScrollView scrollView;

    TrackInfoScrollRunnable(Radio116822 radio116822, ScrollView scrollview) {
        activity = radio116822;
        scrollView = scrollview;
    }

    @Override
    public void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
