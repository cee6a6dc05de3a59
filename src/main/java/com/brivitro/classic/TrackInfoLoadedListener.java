/*
 * Handles loaded track info for a Radio116831 item: it removes dialog 3 and clears infoTask and
 * pendingItem. It takes title and description from the item and artist, album and year from the
 * info. Shoutcast is emptied and the scroll reset to 0, then showingTrackInfo is set and dialog 2
 * shown.
 */
package com.brivitro.classic;

final class TrackInfoLoadedListener implements InfoCallback
{
    final Radio116831 radio;
    final AudioItem item;

    TrackInfoLoadedListener(Radio116831 r, AudioItem audioItem)
    {
        this.radio = r;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo info)
    {
        this.radio.removeDialog(3);
        this.radio.infoTask = null;
        this.radio.trackInfoTitle = this.item.getTitle();
        // A null info still shows dialog 2, with artist, album and year as empty strings.
        if (info != null)
        {
            this.radio.trackInfoArtist = info.getArtist();
            this.radio.trackInfoAlbum = info.getAlbum();
            this.radio.trackInfoYear = info.getYear();
        }
        else
        {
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
