package com.brivitro.classic;

/**
 * Opens dialog 2 with only the item's title and image. Artist, album, year and shoutcast are
 * blanked so that stale values never show.
 */
final class ApplyTrackInfoRunnableA implements Runnable {
    final Radio116823 radio;
    final AudioItem item;

    ApplyTrackInfoRunnableA(Radio116823 radio116823, AudioItem audioitem) {
        radio = radio116823;
        item = audioitem;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        Radio116823.clearTrackInfoTask(radio);
        Radio116823.finishTrackInfoRequest(radio);
        radio.trackInfoTitle = item.c();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoImage = item.d();
        Radio116823.prepareTrackInfoDialog(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
