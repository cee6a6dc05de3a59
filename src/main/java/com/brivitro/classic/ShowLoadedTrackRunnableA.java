package com.brivitro.classic;

/**
 * Shows dialog 2 from the loaded stream info, then puts the item's URI on the title line.
 */
final class ShowLoadedTrackRunnableA implements Runnable {
    final Radio116824 radio;
    final AudioItem item;
    final StreamInfo info;

    ShowLoadedTrackRunnableA(Radio116824 radio116824, AudioItem audioitem, StreamInfo streamInfo) {
        radio = radio116824;
        item = audioitem;
        info = streamInfo;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        radio.fillTrackInfo(item, info);
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        radio.setTrackTitle(item.getUri());
    }
}
