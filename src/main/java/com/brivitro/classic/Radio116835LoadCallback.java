/*
 * Takes the fetched details for one item, closes the loading dialog 3, fills the track info fields
 * and opens dialog 2. A null info leaves artist, album and year empty. The title and description
 * always come from the item, and shoutcast is always empty.
 */
package com.brivitro.classic;

final class Radio116835LoadCallback implements InfoCallback {
    final Radio116835 radio;
    final AudioItem item;

    Radio116835LoadCallback(Radio116835 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onTrackInfo(TrackInfo info) {
        radio.removeDialog(3);
        // Clearing the task makes a later cancel of dialog 3 do nothing.
        radio.trackInfoTask = null;
        radio.trackInfoTitle = item.getTitle();
        if (info != null) {
            radio.trackInfoArtist = info.getArtist();
            radio.trackInfoAlbum = info.getAlbum();
            radio.trackInfoYear = info.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.pendingTrackInfoItem = null;
        radio.showDialog(2);
    }
}
