/*
 * Closes dialog 3, drops the pending track-info fetch and opens dialog 2 with only the item's
 * title and description.
 */
package com.brivitro.classic;

final class ApplyTrackInfoRunnableB implements Runnable {
    final Radio116824 radio;
    final AudioItem item;

    ApplyTrackInfoRunnableB(Radio116824 radio116824, AudioItem audioitem) {
        radio = radio116824;
        item = audioitem;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        radio.trackInfoTask = null;
        radio.gettingTrackInfo = null;
        radio.trackInfoTitle = item.getTitle();
        // Artist, album, year and shoutcast are blanked so that values from an earlier item never
        // show.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        // Zero makes dialog 2 open scrolled to its top.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
