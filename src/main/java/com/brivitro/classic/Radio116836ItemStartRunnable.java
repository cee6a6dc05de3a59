package com.brivitro.classic;

final class Radio116836ItemStartRunnable implements Runnable {
    final Radio116836 radio;
    final AudioItem item;
    final StreamInfo result;

    Radio116836ItemStartRunnable(Radio116836 radio, AudioItem item, StreamInfo result) {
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
        Radio116836.fillTrackInfo(radio, item, result);
        Radio116836.resetTrackInfoScroll(radio);
        radio.mShowingTrackInfo = true;
        radio.showDialog(2);
        radio.setTrackTitle(item.getUri());
    }
}
