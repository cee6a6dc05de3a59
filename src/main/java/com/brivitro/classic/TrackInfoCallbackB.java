/*
 * Takes a track-info result for an item, closes dialog 3, clears the task fields and opens dialog
 * 2. The item supplies the title and description, and the track info supplies artist, album and
 * year.
 */
package com.brivitro.classic;

final class TrackInfoCallbackB implements InfoCallback {
    final Radio116824 radio;
    final AudioItem item;

    TrackInfoCallbackB(Radio116824 radio116824, AudioItem audioitem) {
        radio = radio116824;
        item = audioitem;
    }

    @Override
    public void onTrackInfo(TrackInfo trackinfo) {
        radio.removeDialog(3);
        radio.trackInfoTask = null;
        radio.trackInfoTitle = item.getTitle();
        // Null track info still shows the dialog, with those three fields empty and shoutcast
        // always blank.
        if (trackinfo != null) {
            radio.trackInfoArtist = trackinfo.getArtist();
            radio.trackInfoAlbum = trackinfo.getAlbum();
            radio.trackInfoYear = trackinfo.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.gettingTrackInfo = null;
        radio.showDialog(2);
    }
}
