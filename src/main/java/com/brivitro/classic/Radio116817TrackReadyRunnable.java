/*
 * Shows dialog 2 for item with the loaded StreamInfo. It closes dialog 3, fills the track fields
 * through the static applyStreamInfo and resets the scroll to the top. After the dialog is
 * requested, it passes the item's URI to setTrackTitle.
 */
package com.brivitro.classic;

final class Radio116817TrackReadyRunnable implements Runnable {

    final Radio116817 radio;
    final AudioItem item;
    final StreamInfo streamInfo;

    Radio116817TrackReadyRunnable(Radio116817 r, AudioItem i, StreamInfo s) {
        radio = r;
        item = i;
        streamInfo = s;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Radio116817.applyStreamInfo(radio, item, streamInfo);
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        radio.setTrackTitle(item.getUri());
    }

}
