/*
 * Opens dialog 2 for an item that has no fetched metadata. It removes dialog 3 and restarts the
 * refresh timer. It takes the title and URL from the item, blanks artist, album, year and
 * shoutcast, then loads art.
 */
package com.brivitro.classic;

final class PrimaryTrackDetailsRunnable implements Runnable {
    private final Radio116841 radio;
    private final AudioItem item;

    PrimaryTrackDetailsRunnable(Radio116841 radio, AudioItem item) {
        super();
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.stopRefreshTimer();
        radio.startRefreshTimer();

        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoUrl = item.getUrl();
        radio.loadTrackInfoArt();
        // The flag is set before showDialog; the attached dialog listeners clear it again.
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
