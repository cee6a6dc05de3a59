/*
 * Toggles the current-time view between visible and invisible each time it runs, and does nothing
 * while that view is null.
 */
package com.brivitro.classic;

import android.view.View;

final class ControlsListener implements Runnable {
    final Radio116822 activity;

    ControlsListener(Radio116822 radio116822) {
        activity = radio116822;
    }

    @Override
    public void run() {
        if (activity.currentTimeView != null) {
            // INVISIBLE rather than GONE keeps the view's layout space, so nothing around it
            // shifts.
            activity.currentTimeView.setVisibility(activity.currentTimeView.getVisibility() == View.VISIBLE
                    ? View.INVISIBLE : View.VISIBLE);
        }
    }
}
