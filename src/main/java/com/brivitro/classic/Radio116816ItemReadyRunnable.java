package com.brivitro.classic;

/**
 * Shows dialog 2 with only the item's title and description. Every other track field is blanked
 * rather than left from a previous track.
 */
final class Radio116816ItemReadyRunnable implements Runnable {

    final Radio116816 radio;
    final AudioItem item;

    Radio116816ItemReadyRunnable(Radio116816 r, AudioItem i) {
        radio = r;
        item = i;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.infoTask = null;
        radio.pendingItem = null;
        radio.trackTitle = item.getTitle();
        radio.trackArtist = "";
        radio.trackAlbum = "";
        radio.trackYear = "";
        radio.trackShoutcast = "";
        radio.trackDescription = item.getDescription();
        radio.scrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }

}
