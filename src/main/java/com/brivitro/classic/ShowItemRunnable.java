/*
 * Closes dialog 3 and applies the fetched stream info for the item to a Radio116829 screen. It
 * then opens track-info dialog 2 scrolled to the top, and finally sets the track title from the
 * item's URI.
 */
package com.brivitro.classic;

final class ShowItemRunnable implements Runnable {
    final Radio116829 radio;
    final AudioItem item;
    final StreamInfo result;

    ShowItemRunnable(Radio116829 radio, AudioItem item, StreamInfo result) {
        this.radio = radio;
        this.item = item;
        this.result = result;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Radio116829.applyMetadata(radio, item, result);
        Radio116829.resetTrackInfoScrollY(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        radio.setTrackTitle(item.getUri());
    }
}
