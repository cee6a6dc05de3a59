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
        // Dialog 3 goes first, showingTrackInfo is set before showDialog(2), and access$3900 gets
        // the item id last.
        radio.removeDialog(3);

        Radio116840.access$3000(radio, this.item, this.stream);

        Radio116840.access$4400(radio);
        this.radio.showingTrackInfo = true;

        //Show dialog
        radio.showDialog(2);

        Radio116840.access$3900(this.radio, this.item.getId());
    }
}
