package com.brivitro.classic;

/**
 * Shows dialog 2 for an item with no lookup data: only title and URL are filled.
 */
final class SecondaryTrackDetailsRunnable implements Runnable {
    private final Radio116842 r__posting;
    private final AudioItem r_item;

    SecondaryTrackDetailsRunnable(Radio116842 posting, AudioItem item) {
        super();
        r__posting = posting;
        r_item = item;
    }

    @Override
    public final void run() {
        r__posting.removeDialog(3);
        Radio116842.clearMetadataTask(r__posting);
        Radio116842.clearCurrentItem(r__posting);

        r__posting.trackInfoTitle = r_item.getTitle();
        // Cleared so values from the track shown before do not carry over.
        r__posting.trackInfoArtist = "";
        r__posting.trackInfoAlbum = "";
        r__posting.trackInfoYear = "";
        r__posting.trackInfoShoutcast = "";
        r__posting.trackInfoDescription = r_item.getDescription();
        Radio116842.resetTrackInfoScroll(r__posting);
        r__posting.showingTrackInfo = true;
        r__posting.showDialog(2);
    }
}
