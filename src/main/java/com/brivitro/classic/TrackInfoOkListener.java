/*
 * Clears the Radio116822 screen's showingTrackInfo flag when a button of the dialog it is attached
 * to is clicked. TrackInfoCancelListener does the same on cancel.
 */
package com.brivitro.classic;

import android.content.DialogInterface;

final class TrackInfoOkListener implements DialogInterface.OnClickListener {
    final Radio116822 activity;

    TrackInfoOkListener(Radio116822 radio116822) {
        activity = radio116822;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Every button clears showingTrackInfo, whatever value which holds.
        activity.showingTrackInfo = false;
    }
}
