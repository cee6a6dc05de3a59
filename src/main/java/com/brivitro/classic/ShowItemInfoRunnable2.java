package com.brivitro.classic;

final class ShowItemInfoRunnable2 implements Runnable {
    final Radio116829 radio;
    final AudioItem item;

    ShowItemInfoRunnable2(Radio116829 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    /**
     * Opens dialog 2 with only the item's title and description. Every other field is blanked, not left
     * over from an earlier item.
     */
    @Override
    public final void run() {
        radio.removeDialog(3);
        Radio116829.clearInfoTask(radio);
        Radio116829.clearPendingItem(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        Radio116829.resetTrackInfoScrollY(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
