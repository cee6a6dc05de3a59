package com.brivitro.classic;

/**
 * Fills track info from a stream result, swaps dialog 3 for dialog 2, then puts the item's key (its
 * URI) on the title line.
 */
final class PlayTrackRunnable implements Runnable {
    private final Radio116842 radio;
    private final AudioItem item;
    private final StreamInfo result;

    PlayTrackRunnable(Radio116842 radio,
                      AudioItem item,
                      StreamInfo result) {
        super();
        this.radio = radio;
        this.item = item;
        this.result = result;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Radio116842.applyTrackInfo(radio, item, result);
        Radio116842.resetTrackInfoScroll(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        // Called after the dialog is requested.
        radio.setTrackTitle(item.getUri());
    }
}
