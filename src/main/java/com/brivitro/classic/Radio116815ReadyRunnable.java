/*
 * Shows dialog 2 for item without any fetched info. It closes dialog 3 and drops the pending
 * fetch, and takes the title and description from the item. It blanks artist, album, year and
 * shoutcast so no earlier track's values remain.
 */
package com.brivitro.classic;

final class Radio116815ReadyRunnable implements Runnable {

    final Radio116815 radio;
    final AudioItem item;

    Radio116815ReadyRunnable(Radio116815 r, AudioItem i) {
        radio = r;
        item = i;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.infoTask = null;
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
