/*
 * Receives the track info fetched for one item of a Radio116829 screen, copies it into the
 * screen's track-info fields and opens dialog 2.
 */
package com.brivitro.classic;

final class ItemInfoCallback2 implements InfoCallback {
    final Radio116829 radio;
    final AudioItem item;

    ItemInfoCallback2(Radio116829 radio, AudioItem item) {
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
        
        // Forgets the finished task, so CancelTaskListener2 finds none to cancel.
        Radio116829.clearInfoTask(radio);
        
        if (info == null) {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
            // Shoutcast is blanked on both paths, so nothing left over from an earlier item is
            // shown.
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
        
        // The scroll offset is reset before the dialog opens, and showingTrackInfo stays true
        // until the OK or cancel listener clears it.
        Radio116829.resetTrackInfoScrollY(radio);
        radio.showingTrackInfo = true;
        Radio116829.clearPendingItem(radio);
        radio.showDialog(2);
    }
}
