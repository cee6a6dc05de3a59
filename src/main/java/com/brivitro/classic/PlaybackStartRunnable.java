package com.brivitro.classic;

final class PlaybackStartRunnable implements Runnable {

    final Radio116838 radio;
    final AudioItem item;
    final StreamInfo result;

    PlaybackStartRunnable(Radio116838 radio, AudioItem audioItem, StreamInfo result) {
        this.radio = radio;
        this.item = audioItem;
        this.result = result;
    }

    @Override
    public final void run() {
        // Dialog 3 is removed, and the info is applied before dialog 2 is prepared.
        // showingTrackInfo is set before showDialog.
        radio.removeDialog(3);
        radio.setTrackInfo(item, result);
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        // The title line shows the item's address.
        radio.setTrackTitle(item.getUri());
    }
}
