/*
 * Closes dialog 3, then shows a long toast that track info was unavailable; it must run on the
 * activity's main thread.
 */
package com.brivitro.classic;

import android.widget.Toast;

final class NoItemPoster implements Runnable {
    final Radio116822 activity;

    NoItemPoster(Radio116822 radio116822) {
        activity = radio116822;
    }

    @Override
    public void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
