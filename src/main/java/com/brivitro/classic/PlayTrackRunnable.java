package com.brivitro.classic;

/**
 * Fills track info from a stream result, swaps dialog 3 for dialog 2, then puts the item's key (its
 * URI) on the title line.
 */
final class PlayTrackRunnable implements Runnable {
    private final Radio116842 r__playing;
    private final AudioItem r_item;
    private final StreamInfo result;

    PlayTrackRunnable(Radio116842 playing,
                      AudioItem item,
                      StreamInfo result) {
        super();
        r__playing = playing;
        r_item = item;
        this.result = result;
    }

    @Override
    public final void run() {
        r__playing.removeDialog(3);
        Radio116842.applyTrackInfo(r__playing, r_item, result);
        Radio116842.resetTrackInfoScroll(r__playing);
        r__playing.showingTrackInfo = true;
        r__playing.showDialog(2);
        // Called after the dialog is requested.
        r__playing.setTrackTitle(r_item.getUri());
    }
}
