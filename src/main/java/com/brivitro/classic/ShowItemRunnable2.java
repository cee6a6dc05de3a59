/*
 * Closes dialog 3 and stores the item's fetched stream info on a Radio116830 screen. It then opens
 * dialog 2 at scroll offset 0 and sets the track title from the item's URI.
 */
package com.brivitro.classic;

final class ShowItemRunnable2 implements Runnable {
    final Radio116830 radio;
    final AudioItem item;
    final StreamInfo result;

    ShowItemRunnable2(Radio116830 radio, AudioItem item, StreamInfo result) {
        this.radio = radio;
        this.item = item;
        this.result = result;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.setTrackInfo(item, result);
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        radio.setTrackTitle(item.getUri());
    }
}
