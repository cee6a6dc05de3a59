/*
 * Opens dialog 2 for an item that has no fetched metadata. It removes dialog 3 and clears the
 * metadata task and the pending item. It takes the title and description from the item, blanks
 * artist, album, year and shoutcast, resets the scroll and sets showingTrackInfo.
 */
package com.brivitro.classic;

final class SecondaryTrackDetailsRunnable implements Runnable {
    private final Radio116842 radio;
    private final AudioItem item;

    SecondaryTrackDetailsRunnable(Radio116842 radio, AudioItem item) {
        super();
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        // Both references are cleared before the fields are filled.
        Radio116842.clearMetadataTask(radio);
        Radio116842.clearCurrentItem(radio);

        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        Radio116842.resetTrackInfoScroll(radio);
        // The flag is set before showDialog; the attached dialog listeners clear it again.
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
