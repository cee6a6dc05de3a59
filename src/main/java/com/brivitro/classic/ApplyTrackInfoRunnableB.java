package com.brivitro.classic;

/**
 * Opens dialog 2 with only the item's title and image. Artist, album, year and shoutcast are
 * blanked so that stale values never show.
 */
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
        Radio116824.clearTrackInfoTask(radio);
        Radio116824.finishTrackInfoRequest(radio);
        radio.trackInfoTitle = item.c();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoImage = item.d();
        Radio116824.prepareTrackInfoDialog(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
