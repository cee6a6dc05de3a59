package com.brivitro.classic;

/**
 * Shows dialog 2 for an item with no lookup data: only title and URL are filled.
 */
final class PrimaryTrackDetailsRunnable implements Runnable {
    private final Radio116841 r__posting;
    private final AudioItem r_item;

    PrimaryTrackDetailsRunnable(Radio116841 posting, AudioItem item) {
        super();
        r__posting = posting;
        r_item = item;
    }

    @Override
    public final void run() {
        r__posting.removeDialog(3);
        r__posting.stopRefreshTimer();
        r__posting.startRefreshTimer();

        r__posting.trackInfoTitle = r_item.getTitle();
        // Cleared so values from the track shown before do not carry over.
        r__posting.trackInfoArtist = "";
        r__posting.trackInfoAlbum = "";
        r__posting.trackInfoYear = "";
        r__posting.trackInfoShoutcast = "";
        r__posting.trackInfoUrl = r_item.getUrl();
        r__posting.loadTrackInfoArt();
        r__posting.showingTrackInfo = true;
        r__posting.showDialog(2);
    }
}
