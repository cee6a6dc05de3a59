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
        Radio116838.clearInfoTask(radio);
        // Fields are reset before being filled, so the dialog shows only the item's title and
        // image, with the other fields blank.
        Radio116838.resetTrackInfoFields(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackImageUrl = item.getImageUrl();
        Radio116838.prepareTrackInfoDialog(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
