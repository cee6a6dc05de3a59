package com.brivitro.classic;

/**
 * Helper-{@link Runnable} used to display the track info of a live stream (posted by
 * postTrackInfo).
 */
final class Radio116819PlayItemRunnable implements Runnable {

    /**
     * Outer instance.
     */
    final Radio116819 radio;

    /**
     * Audio item.
     */
    final AudioItem item;

    /**
     * Retrieved stream status; StreamInfo.empty() when there is none.
     */
    final StreamInfo info;

    Radio116819PlayItemRunnable(Radio116819 radio, AudioItem item, StreamInfo info) {
        this.radio = radio;
        this.item = item;
        this.info = info;
    }

    /**
     * Dialog 3 is removed before dialog 2 is filled and shown, and showingTrackInfo is set before
     * showDialog.
     */
    @Override
    public final void run() {
        this.radio.removeDialog(3);
        Radio116819.applyStreamInfo(this.radio, this.item, this.info);
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }
}
