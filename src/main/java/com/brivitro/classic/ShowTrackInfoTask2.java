/*
 * Ends a track info fetch using only the item's own data. It closes dialog 3, hides progress and
 * clears trackInfoTask. It fills title and description from the item, blanks artist, album, year
 * and shoutcast so values from an earlier item do not remain, and then shows dialog 2.
 */
package com.brivitro.classic;

final class ShowTrackInfoTask2 implements Runnable {
    final Radio116830 radio;
    final AudioItem item;

    ShowTrackInfoTask2(Radio116830 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.hideProgress();
        radio.trackInfoTask = null;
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
