package com.brivitro.classic;

/**
 * Runnable for starting item playback
 */
final class ItemPlayTask implements Runnable {

    final Radio116840 radio;
    final AudioItem item;
    final StreamInfo stream;

    ItemPlayTask(Radio116840 radio, AudioItem item, StreamInfo stream) {
        this.radio = radio;
        this.item = item;
        this.stream = stream;
    }

    @Override
    public void run() {
        // Dialog 3 goes first, showingTrackInfo is set before showDialog(2), and the title line gets
        // the item's URI last.
        radio.removeDialog(3);

        radio.setTrackInfo(this.item, this.stream);

        radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;

        //Show dialog
        radio.showDialog(2);

        this.radio.setTrackTitle(this.item.getUri());
    }
}
