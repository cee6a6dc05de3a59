package com.brivitro.classic;

final class ShowItemInfoRunnable implements Runnable {
    final Radio116828 radio;
    final AudioItem item;

    ShowItemInfoRunnable(Radio116828 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    /**
     * Opens dialog 2 with only the item's title and description. Every other field is blanked, not left
     * over from an earlier item.
     */
    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.trackInfoTask = null;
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
