/*
 * Handles the track info lookup result for an item. It closes dialog 3, takes the title and image
 * from the item and the artist, album and year from the result, refreshes the now-playing view and
 * opens dialog 2.
 */
package com.brivitro.classic;

final class TrackInfoCallbackCopy
        implements TrackInfoListener
{

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        radio.removeDialog(3);
        Radio116821.hideProgressIndicator(radio);
        radio.trackInfoTitle = item.getTitle();
        // A null result leaves artist, album and year as empty strings rather than null.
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
        radio.trackInfoImage = item.getImage();
        Radio116821.showProgressIndicator(radio);
        radio.showingTrackInfo = true;
        Radio116821.updateNowPlaying(radio);
        radio.showDialog(2);
    }

    TrackInfoCallbackCopy(Radio116821 radio116821, AudioItem audioitem)
    {
        radio = radio116821;
        item = audioitem;
    }

    final Radio116821 radio;
    final AudioItem item;
}
