/*
 * Shows the track info dialog without fetched data: only the item's title and description are set,
 * and artist, album, year and shoutcast are blanked. It first closes dialog 3 and drops the task
 * and the pending item, then resets the scroll position and opens dialog 2.
 */
package com.brivitro.classic;

/**
 * Fills and shows the track info dialog with the item's own data only.
 */
final class Radio116817ItemInfoRunnable implements Runnable {
    /**
     * Outer instance.
     */
    final Radio116817 radio;

    /**
     * Current audio item.
     */
    final AudioItem item;

    /**
     * C'tor.
     */
    Radio116817ItemInfoRunnable(Radio116817 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        this.radio.trackInfoLoadTask = null;
        this.radio.pendingTrackItem = null;
        this.radio.trackInfoTitle = this.item.getTitle();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        // Radio116817ScrollRunnable scrolls to this value, so 0 starts the dialog at the top.
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        // Shown last, after every field above is filled.
        this.radio.showDialog(2);
    }
}
