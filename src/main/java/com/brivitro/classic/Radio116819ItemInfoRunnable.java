package com.brivitro.classic;

/**
 * Fills and shows the track info dialog with the item's own data only (the bundled track could
 * not be opened).
 */
final class Radio116819ItemInfoRunnable implements Runnable {

    /**
     * Outer instance.
     */
    final Radio116819 radio;

    /**
     * Current audio item.
     */
    final AudioItem item;

    Radio116819ItemInfoRunnable(Radio116819 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    /**
     * The same as tags that were read empty: title and description from the item, nothing else.
     */
    @Override
    public final void run() {
        new Radio116819ItemInfoCallback(this.radio, this.item).onTrackInfo(null);
    }
}
