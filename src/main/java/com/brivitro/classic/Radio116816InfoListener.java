/*
 * Receives fetched track info for item and shows it. It closes dialog 3 and drops the task, then
 * fills the track fields from the info, or blanks them when info is null. Finally it resets the
 * scroll position and opens dialog 2.
 */
package com.brivitro.classic;

final class Radio116816InfoListener implements InfoCallback {

    final Radio116816 radio;
    final AudioItem item;

    Radio116816InfoListener(Radio116816 r, AudioItem i) {
        radio = r;
        item = i;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        radio.removeDialog(3);
        radio.infoTask = null;
        // The title and description always come from the item, not from the info.
        radio.trackTitle = item.getTitle();
        if (info != null) {
            radio.trackArtist = info.getArtist();
            radio.trackAlbum = info.getAlbum();
            radio.trackYear = info.getYear();
        } else {
            radio.trackArtist = "";
            radio.trackAlbum = "";
            radio.trackYear = "";
        }
        // The shoutcast field is blanked on every path.
        radio.trackShoutcast = "";
        radio.trackDescription = item.getDescription();
        radio.scrollY = 0;
        radio.showingTrackInfo = true;
        radio.pendingItem = null;
        radio.showDialog(2);
    }

}
