/*
 * On track info for one item, closes dialog 3, clears the loading state, fills Radio116838's
 * trackInfo fields and opens dialog 2 with them.
 */
package com.brivitro.classic;

final class PlaybackResultCallback implements InfoCallback {

    final Radio116838 radio;
    final AudioItem item;

    PlaybackResultCallback(Radio116838 activity, AudioItem audioItem) {
        this.radio = activity;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.radio.removeDialog(3);
        radio.infoLoadTask = null;
        radio.trackInfoTitle = item.getTitle();
        // A null trackInfo blanks artist, album and year; title and description always come from
        // the item.
        if (trackInfo != null) {
            radio.trackInfoArtist = trackInfo.getArtist();
            radio.trackInfoAlbum = trackInfo.getAlbum();
            radio.trackInfoYear = trackInfo.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        // The scroll position is reset to the top, and the shown flag is set before showDialog(2).
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.pendingInfoItem = null;
        radio.showDialog(2);
    }
}
