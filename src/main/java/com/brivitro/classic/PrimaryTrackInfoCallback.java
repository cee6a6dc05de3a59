/*
 * Fills Radio116841's track info fields when metadata for one item arrives and swaps dialog 3 for
 * dialog 2. Title and URL come from the item; artist, album and year come from the TrackInfo, or
 * are blank when it is null.
 */
package com.brivitro.classic;

final class PrimaryTrackInfoCallback implements InfoCallback {
    private final Radio116841 radio;
    private final AudioItem item;

    PrimaryTrackInfoCallback(Radio116841 radio, AudioItem item) {
        super();
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        radio.removeDialog(3);
        // The refresh timer is stopped before the fields change and started again only after
        // showingTrackInfo is set, just ahead of showDialog.
        radio.stopRefreshTimer();
        radio.trackInfoTitle = item.getTitle();
        if (info != null) {
            radio.trackInfoArtist = info.getArtist();
            radio.trackInfoAlbum = info.getAlbum();
            radio.trackInfoYear = info.getYear();
        }
        else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        // The shoutcast line is blanked whether or not info arrived.
        radio.trackInfoShoutcast = "";
        radio.trackInfoUrl = item.getUrl();
        radio.loadTrackInfoArt();
        radio.showingTrackInfo = true;
        radio.startRefreshTimer();
        radio.showDialog(2);
    }

}
