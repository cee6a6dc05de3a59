/*
 * Ends a track info fetch by filling the activity's track info fields and showing dialog 2. Title
 * and description come from the item, and artist, album and year come from trackInfo. They are
 * left blank when trackInfo is null.
 */
package com.brivitro.classic;

final class TrackInfoCallback3 implements InfoCallback {
    final Radio116830 radio;
    final AudioItem item;

    TrackInfoCallback3(Radio116830 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        radio.removeDialog(3);
        radio.hideProgress();
        radio.trackInfoTitle = item.getTitle();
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
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        // Once trackInfoTask is cleared, a later cancel handled by CancelLoadListener2 finds no
        // task and does nothing.
        radio.trackInfoTask = null;
        radio.showDialog(2);
    }
}
