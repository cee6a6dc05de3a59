package com.brivitro.classic;

final class Radio116835LoadRunnable implements Runnable {
    final Radio116835 radio;
    final AudioItem item;

    Radio116835LoadRunnable(Radio116835 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    /**
     * Shows dialog 2 with only the item's title and description. Artist, album, year and shoutcast are
     * always empty here.
     */
    @Override
    public void run() {
        radio.removeDialog(3);
        radio.trackInfoTask = null;
        radio.pendingTrackInfoItem = null;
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
