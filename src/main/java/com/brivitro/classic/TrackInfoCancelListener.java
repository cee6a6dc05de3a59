package com.brivitro.classic;

import android.content.DialogInterface;

final class TrackInfoCancelListener implements DialogInterface.OnCancelListener {
    final Radio116822 activity;

    TrackInfoCancelListener(Radio116822 radio116822) {
        activity = radio116822;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling clears showingTrackInfo, the same as a button press in TrackInfoOkListener.
        activity.showingTrackInfo = false;
    }
}
