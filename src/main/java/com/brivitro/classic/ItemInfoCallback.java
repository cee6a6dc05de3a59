/*
 * Receives the track info fetched for one item of a Radio116828 screen and fills the screen's
 * track-info fields from it before opening dialog 2.
 */
package com.brivitro.classic;

final class ItemInfoCallback implements InfoCallback {
    final Radio116828 radio;
    final AudioItem item;

    ItemInfoCallback(Radio116828 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    /**
     * Dialog 3 closes first. A null info still opens dialog 2, with the item's title and description and
     * blank artist, album and year.
     */
    @Override
    public final void onTrackInfo(TrackInfo info) {
        radio.removeDialog(3);
        // The fetch is over, so the task is dropped, and CancelTaskListener then finds nothing to
        // cancel.
        radio.trackInfoTask = null;

        if (info == null) {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
            // Shoutcast is blank in both branches, so no value from an earlier item carries over.
            radio.trackInfoShoutcast = "";
            radio.trackInfoDescription = item.getDescription();
        } else {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoArtist = info.getArtist();
            radio.trackInfoAlbum = info.getAlbum();
            radio.trackInfoYear = info.getYear();
            radio.trackInfoShoutcast = "";
            radio.trackInfoDescription = item.getDescription();
        }
        
        // The dialog opens scrolled to the top, since ScrollToPositionRunnable reads this offset;
        // the OK and cancel listeners clear showingTrackInfo again.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.pendingItem = null;
        radio.showDialog(2);
    }
}
