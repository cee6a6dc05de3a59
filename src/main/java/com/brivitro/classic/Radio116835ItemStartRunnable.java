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
     * Shows what the stream result already holds, then requests fuller track info by the item's
     * key.
     */
    @Override
    public void run() {
        radio.removeDialog(3);
        radio.showTrackInfo(item, result);
        radio.updateTrackInfoViews();
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        radio.loadTrackInfo(item.getKey());
    }
}
