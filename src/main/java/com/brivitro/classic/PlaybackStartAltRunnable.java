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
        // Dialog 3 is removed and the metadata posted before dialog 2 is prepared.
        // showingTrackInfo is set before showDialog.
        this.radio.removeDialog(3);
        this.radio.postMetadata(this.item, this.result);
        Radio116839.prepareTrackInfoDialog(this.radio);
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
        // The title passed on is the item's path.
        String title = this.item.getPath();
        this.radio.showTrackTitle(title);
    }
}
