package com.brivitro.classic;

final class Radio116835ItemStartRunnable implements Runnable {
    final Radio116835 radio;
    final AudioItem item;
    final StreamInfo result;

    Radio116835ItemStartRunnable(Radio116835 radio, AudioItem item, StreamInfo result) {
        this.radio = radio;
        this.item = item;
        this.result = result;
    }

    /**
     * Shows what the stream result already holds, then puts the item's URI on the title line.
     */
    @Override
    public void run() {
        radio.removeDialog(3);
        radio.setTrackInfoFields(item, result);
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        radio.setTrackTitle(item.getUri());
    }
}
