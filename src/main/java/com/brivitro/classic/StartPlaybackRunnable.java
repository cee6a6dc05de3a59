package com.brivitro.classic;

final class StartPlaybackRunnable implements Runnable {

    final Radio116838 radio;
    final AudioItem item;

    StartPlaybackRunnable(Radio116838 activity, AudioItem audioItem) {
        this.radio = activity;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        radio.infoLoadTask = null;
        // The pending item is cleared and the fields filled, so the dialog shows only the item's
        // title and description, with the other fields blank.
        radio.pendingInfoItem = null;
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
