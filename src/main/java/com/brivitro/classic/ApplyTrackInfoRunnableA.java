package com.brivitro.classic;

/**
 * Opens dialog 2 with only the item's title and description. Artist, album, year and shoutcast are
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
        Radio116823.clearResolveTask(radio);
        Radio116823.clearQueuedItem(radio);
        radio.mTrackTitle = item.getTitle();
        radio.mTrackArtist = "";
        radio.mTrackAlbum = "";
        radio.mTrackYear = "";
        radio.mShoutcast = "";
        radio.mSongList = item.getDescription();
        Radio116823.resetTrackInfoScroll(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
