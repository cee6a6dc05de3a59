package com.brivitro.classic;

final class Radio116835LoadRunnable implements Runnable {
    final Radio116835 radio;
    final AudioItem item;

    Radio116835LoadRunnable(Radio116835 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    /**
     * Shows dialog 2 with only the item's title and URL. Artist, album, year and shoutcast are
     * always empty here.
     */
    @Override
    public void run() {
        radio.removeDialog(3);
        radio.resetTrackInfoState();
        radio.notifyTrackInfoChanged();
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoUrl = item.getUrl();
        radio.updateTrackInfoViews();
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
