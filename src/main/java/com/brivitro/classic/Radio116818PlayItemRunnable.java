package com.brivitro.classic;

/**
 * Helper-{@link Runnable} used to display track info.
 */
final class Radio116818PlayItemRunnable implements Runnable {

    /**
     * Outer instance.
     */
    final Radio116818 radio;

    /**
     * Retrieved track info.
     */
    final StreamInfo playbackResult;

    /**
     * Audio item.
     */
    final AudioItem item;

    /**
     * C'tor.
     */
    Radio116818PlayItemRunnable(Radio116818 radio, AudioItem item, StreamInfo playbackResult) {
        this.radio = radio;
        this.item = item;
        this.playbackResult = playbackResult;
    }

    /**
     * Dialog 3 is removed before dialog 2 is filled and shown, and showingTrackInfo is set before
     * showDialog. setTrackTitle receives the item id, not its title.
     */
    @Override
    public final void run() {
        // Hide loading dialog
        this.radio.removeDialog(3);

        // Populate dialog and show it
        Radio116818.applyTrackInfo(this.radio, this.item, this.playbackResult);
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
        this.radio.setTrackTitle(this.item.getUri());
    }
}
