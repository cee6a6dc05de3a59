package com.brivitro.classic;

/**
 * Fills the track info fields from a lookup result and swaps dialog 3 for dialog 2.
 */
final class SecondaryTrackInfoCallback implements InfoCallback {
    private final Radio116842 r__saver;
    private final AudioItem r_saved;

    SecondaryTrackInfoCallback(Radio116842 saver, AudioItem saved) {
        super();
        r__saver = saver;
        r_saved = saved;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        r__saver.removeDialog(3);
        Radio116842.clearMetadataTask(r__saver);

        r__saver.trackInfoTitle = r_saved.getTitle();
        // A null result leaves artist, album and year empty instead of keeping the previous
        // track's values.
        if (info != null) {
            r__saver.trackInfoArtist = info.getArtist();
            r__saver.trackInfoAlbum = info.getAlbum();
            r__saver.trackInfoYear = info.getYear();
        }
        else {
            r__saver.trackInfoArtist = "";
            r__saver.trackInfoAlbum = "";
            r__saver.trackInfoYear = "";
        }
        // Cleared on every call.
        r__saver.trackInfoShoutcast = "";
        r__saver.trackInfoDescription = r_saved.getDescription();
        Radio116842.resetTrackInfoScroll(r__saver);
        r__saver.showingTrackInfo = true;
        // The pending item is dropped only after the fields are set.
        Radio116842.clearCurrentItem(r__saver);
        r__saver.showDialog(2);
    }
}
