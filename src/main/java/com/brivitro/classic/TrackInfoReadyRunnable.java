/*
 * Removes dialog 3, applies the item and its stream info to the Radio116823 screen, and resets the
 * saved scroll offset. It then sets the flag and shows dialog 2.
 */
package com.brivitro.classic;

/**
 * Shows dialog 2 from the loaded stream info.
 */
final class TrackInfoReadyRunnable implements Runnable {
    final Radio116823 radio;
    final AudioItem item;
    final StreamInfo info;

    TrackInfoReadyRunnable(Radio116823 radio116823, AudioItem audioitem, StreamInfo streamInfo) {
        radio = radio116823;
        item = audioitem;
        info = streamInfo;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        Radio116823.applyTrackInfo(radio, item, info);
        Radio116823.resetTrackInfoScroll(radio);
        // Set before showDialog(2), in the same order that TrackLoadCallback uses.
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
