/*
 * Receives fetched track info for item and shows it. It closes dialog 3 and drops the finished
 * task. It fills radio's track fields from the info, or blanks them when info is null, resets the
 * scroll position, then opens dialog 2.
 */
package com.brivitro.classic;

final class Radio116815InfoListener implements InfoCallback {

    final Radio116815 radio;
    final AudioItem item;

    Radio116815InfoListener(Radio116815 r, AudioItem i) {
        radio = r;
        item = i;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        radio.removeDialog(3);
        radio.infoTask = null;
        // The title and description always come from the item, never from the fetched info.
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
        // The shoutcast field is blanked on every path here.
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.pendingItem = null;
        radio.showDialog(2);
    }

}
