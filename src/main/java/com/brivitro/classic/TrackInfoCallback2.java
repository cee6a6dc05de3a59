/*
 * Receives the track info lookup result for an item. It closes dialog 3, clears the pending task
 * and item, fills the track info fields from the item and the result, resets the scroll offset and
 * opens dialog 2.
 */
package com.brivitro.classic;

final class TrackInfoCallback2
        implements InfoCallback
{

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        radio.removeDialog(3);
        radio.trackInfoTask = null;
        radio.trackInfoTitle = item.getTitle();
        // A null result sets artist, album and year to empty strings, never null; title and
        // description always come from the item.
        if (trackinfo != null)
        {
            radio.trackInfoArtist = trackinfo.getArtist();
            radio.trackInfoAlbum = trackinfo.getAlbum();
            radio.trackInfoYear = trackinfo.getYear();
        } else
        {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        // Zero opens the dialog at the top, because ScrollToPositionTask scrolls to this stored
        // offset.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.pendingItem = null;
        radio.showDialog(2);
    }

    TrackInfoCallback2(Radio116820 radio116820, AudioItem audioitem)
    {
        radio = radio116820;
        item = audioitem;
    }

    final Radio116820 radio;
    final AudioItem item;
}
