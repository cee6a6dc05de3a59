/*
 * Shows dialog 2 for item with the loaded StreamInfo. It closes dialog 3, lets setTrackInfo fill
 * the track fields and resets the scroll to the top. After the dialog is requested, it passes the
 * item's URI to setTrackTitle.
 */
package com.brivitro.classic;

final class Radio116816TrackReadyRunnable implements Runnable {

    final Radio116816 radio;
    final AudioItem item;
    final StreamInfo streamInfo;

    Radio116816TrackReadyRunnable(Radio116816 r, AudioItem i, StreamInfo s) {
        radio = r;
        item = i;
        streamInfo = s;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.setTrackInfo(item, streamInfo);
        radio.scrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        radio.setTrackTitle(item.getUri());
    }

}
