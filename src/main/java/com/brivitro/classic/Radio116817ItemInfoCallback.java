/*
 * Handles the result of a track info fetch for one item. It closes dialog 3, copies the item's
 * title and description and the info's artist, album and year into the radio's track info fields,
 * and shows dialog 2. A null info leaves those three fields empty.
 */
package com.brivitro.classic;

/**
 * Fills and shows the track info dialog from the retrieved track info.
 */
final class Radio116817ItemInfoCallback implements InfoCallback {
    /**
     * Outer instance.
     */
    final Radio116817 radio;

    /**
     * Current audio item.
     */
    final AudioItem item;

    /**
     * C'tor.
     */
    Radio116817ItemInfoCallback(Radio116817 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.radio.removeDialog(3);
        this.radio.trackInfoLoadTask = null;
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
        // A scroll position of 0 makes Radio116817ScrollRunnable put the dialog text at the top.
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        // Clearing the pending item marks the fetch as finished before the result dialog opens.
        this.radio.pendingTrackItem = null;
        this.radio.showDialog(2);
    }
}
