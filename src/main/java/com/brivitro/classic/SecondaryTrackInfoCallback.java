/*
 * Fills Radio116842's track info fields from fetched metadata for one item and replaces dialog 3
 * with dialog 2. Artist, album and year come from the TrackInfo, or are blank when it is null.
 * Title and description come from the item in both cases, and the scroll is reset.
 */
package com.brivitro.classic;

final class SecondaryTrackInfoCallback implements InfoCallback {
    private final Radio116842 radio;
    private final AudioItem item;

    SecondaryTrackInfoCallback(Radio116842 radio, AudioItem item) {
        super();
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        radio.removeDialog(3);
        // Only the task reference is cleared at this point; the item field is still needed.
        Radio116842.clearMetadataTask(radio);

        radio.trackInfoTitle = item.getTitle();
        if (info != null) {
            radio.trackInfoArtist = info.getArtist();
            radio.trackInfoAlbum = info.getAlbum();
            radio.trackInfoYear = info.getYear();
        }
        else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        // The shoutcast line is blanked whether or not info arrived.
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        Radio116842.resetTrackInfoScroll(radio);
        radio.showingTrackInfo = true;
        // The pending item is dropped only after the fields are set.
        Radio116842.clearCurrentItem(radio);
        radio.showDialog(2);
    }
}
