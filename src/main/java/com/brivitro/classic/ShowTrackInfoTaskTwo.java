/*
 * Closes dialog 3, hands the item and stream info to setTrackInfo, resets the scroll offset to 0,
 * sets showingTrackInfo, shows dialog 2 and finally passes the item's uri to setTrackTitle.
 */
package com.brivitro.classic;

final class ShowTrackInfoTaskTwo implements Runnable {
    final Radio116831 radio;
    final AudioItem item;
    final StreamInfo trackInfo;

    ShowTrackInfoTaskTwo(Radio116831 radio, AudioItem item, StreamInfo streamInfo) {
        this.radio = radio;
        this.item = item;
        this.trackInfo = streamInfo;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.setTrackInfo(item, trackInfo);
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        radio.setTrackTitle(item.getUri());
    }
}
