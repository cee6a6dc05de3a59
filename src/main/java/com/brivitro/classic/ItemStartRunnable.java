/*
 * Opens dialog 2 with only the item's title and description, leaving the other track info fields
 * blank and the scroll offset at 0.
 */
package com.brivitro.classic;

/**
 * Runnable for showing track info without extended details
 */
final class ItemStartRunnable implements Runnable {

    final Radio116840 radio;
    final AudioItem item;

    ItemStartRunnable(Radio116840 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void run() {
        radio.removeDialog(3);

        // With currentTask null, CacheCancelHandler's onCancel does nothing if dialog 3 is
        // cancelled later.
        radio.currentTask = null;

        radio.pendingItem = null;

        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();

        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
