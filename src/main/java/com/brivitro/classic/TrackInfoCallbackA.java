/*
 * Receives looked-up track info for an item and opens dialog 2 with it, after closing dialog 3 and
 * clearing the resolve task. The title and description always come from the item, and artist,
 * album and year come from the info.
 */
package com.brivitro.classic;

final class TrackInfoCallbackA implements InfoCallback {
    final Radio116823 radio;
    final AudioItem item;

    TrackInfoCallbackA(Radio116823 radio116823, AudioItem audioitem) {
        radio = radio116823;
        item = audioitem;
    }

    @Override
    public void onTrackInfo(TrackInfo trackinfo) {
        radio.removeDialog(3);
        Radio116823.clearResolveTask(radio);
        radio.mTrackTitle = item.getTitle();
        // A null result still opens the dialog, with artist, album and year left empty.
        if (trackinfo != null) {
            radio.mTrackArtist = trackinfo.getArtist();
            radio.mTrackAlbum = trackinfo.getAlbum();
            radio.mTrackYear = trackinfo.getYear();
        } else {
            radio.mTrackArtist = "";
            radio.mTrackAlbum = "";
            radio.mTrackYear = "";
        }
        radio.mShoutcast = "";
        radio.mSongList = item.getDescription();
        Radio116823.resetTrackInfoScroll(radio);
        radio.showingTrackInfo = true;
        Radio116823.clearQueuedItem(radio);
        radio.showDialog(2);
    }
}
