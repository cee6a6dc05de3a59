/*
 * Takes the fetched details for one item and shows them. It closes the loading dialog 3, fills the
 * activity's track info fields and opens dialog 2. A null info leaves artist, album and year
 * empty, while the title and description come from the item itself.
 */
package com.brivitro.classic;

final class Radio116834LoadCallback implements InfoCallback {
    final Radio116834 radio;
    final AudioItem item;

    Radio116834LoadCallback(Radio116834 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onTrackInfo(TrackInfo info) {
        radio.removeDialog(3);
        // With the task cleared, a later cancel of dialog 3 finds no task and does nothing.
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
        // The dialog opens scrolled to the top, showing the new values.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.trackInfoItem = null;
        radio.showDialog(2);
    }
}
