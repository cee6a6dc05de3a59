/*
 * Shows track info for an item using only its own title and description. It first removes dialog 3
 * and clears the fetch fields infoTask and pendingItem. It then empties artist, album, year and
 * shoutcast, resets the saved scroll to 0, sets showingTrackInfo and shows dialog 2.
 */
package com.brivitro.classic;

final class EmptyTrackInfoRunnable implements Runnable
{
    final Radio116831 radio;
    final AudioItem item;

    EmptyTrackInfoRunnable(Radio116831 r, AudioItem audioItem)
    {
        this.radio = r;
        this.item = audioItem;
    }

    @Override
    public final void run()
    {
        this.radio.removeDialog(3);
        this.radio.infoTask = null;
        this.radio.pendingItem = null;
        this.radio.trackInfoTitle = this.item.getTitle();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }
}
