package com.brivitro.classic;

/**
 * Shows dialog 2 from the loaded stream info, then puts the item's URI on the title line.
 */
final class ShowLoadedTrackRunnableB implements Runnable {
    final Radio116825 radio;
    final AudioItem item;
    final StreamInfo info;

    ShowLoadedTrackRunnableB(Radio116825 radio116825, AudioItem audioitem, StreamInfo streamInfo) {
        radio = radio116825;
        item = audioitem;
        info = streamInfo;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        radio.setTrackInfo(item, info);
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        radio.setTrackTitle(item.getUri());
    }
}
