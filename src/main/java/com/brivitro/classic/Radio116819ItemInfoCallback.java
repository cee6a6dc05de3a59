package com.brivitro.classic;

/**
 * Fills and shows the track info dialog from the retrieved track tags (MetadataTask,
 * StreamLoadTask).
 */
final class Radio116819ItemInfoCallback implements InfoCallback {

    /**
     * Outer instance.
     */
    final Radio116819 radio;

    /**
     * Current audio item.
     */
    final AudioItem item;

    Radio116819ItemInfoCallback(Radio116819 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    /**
     * Dialog 3 is removed and the finished task dropped first; every field is set, so no values
     * from an earlier item remain when dialog 2 is prepared and shown.
     */
    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.radio.removeDialog(3);
        this.radio.infoTask = null;
        this.radio.trackInfoTitle = this.item.getTitle();
        if (info != null) {
            this.radio.trackInfoArtist = info.getArtist();
            this.radio.trackInfoAlbum = info.getAlbum();
            this.radio.trackInfoYear = info.getYear();
        } else {
            this.radio.trackInfoArtist = "";
            this.radio.trackInfoAlbum = "";
            this.radio.trackInfoYear = "";
        }
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.pendingItem = null;
        this.radio.showDialog(2);
    }
}
