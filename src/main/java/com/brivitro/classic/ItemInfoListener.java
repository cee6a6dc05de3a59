/*
 * Fills Radio116840's track info fields from a finished info request and swaps request dialog 3
 * for dialog 2. Title and description always come from the item, and a null info leaves artist,
 * album and year blank.
 */
package com.brivitro.classic;

/**
 * Callback for audio item info
 */
final class ItemInfoListener implements InfoCallback {

    final Radio116840 radio;
    final AudioItem item;

    ItemInfoListener(Radio116840 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    /**
     * Sends results of info request
     */
    @Override
    public void onTrackInfo(TrackInfo info) {
        radio.removeDialog(3);

        radio.currentTask = null;

        //Update UI
        radio.trackInfoTitle = item.getTitle();

        if (info != null) {
            radio.trackInfoArtist = info.getArtist();
            radio.trackInfoAlbum = info.getAlbum();
            radio.trackInfoYear = info.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }

        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();

        radio.trackInfoScrollY = 0;
        // Set before showDialog(2); PlaybackCancelHandler and PlaybackClickHandler set it back to
        // false.
        radio.showingTrackInfo = true;

        radio.pendingItem = null;

        //Launch dialog
        radio.showDialog(2);
    }
}
