package com.brivitro.classic;

final class PlaybackStartAltRunnable implements Runnable {
    final Radio116839 radio;
    final AudioItem item;
    final StreamInfo result;

    PlaybackStartAltRunnable(Radio116839 radio, AudioItem item, StreamInfo result) {
        this.radio = radio;
        this.item = item;
        this.result = result;
    }

    @Override
    public final void run() {
        // Dialog 3 is removed and the metadata applied before dialog 2 is prepared.
        // showingTrackInfo is set before showDialog.
        this.radio.removeDialog(3);
        Radio116839.applyStreamInfo(this.radio, this.item, this.result);
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
        // The title passed on is the item's URI.
        String title = this.item.getUri();
        this.radio.showTrackTitle(title);
    }
}
