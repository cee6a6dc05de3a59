/*
 * Opens dialog 2 for an item without looked-up details. It closes dialog 3, takes the title and
 * image from the item, empties artist, album, year and shoutcast, flags the info as showing and
 * shows dialog 2.
 */
package com.brivitro.classic;

final class ShowTrackInfoTaskCopy
        implements Runnable
{

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        Radio116821.hideProgressIndicator(radio);
        Radio116821.updateNowPlaying(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoImage = item.getImage();
        Radio116821.showProgressIndicator(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }

    ShowTrackInfoTaskCopy(Radio116821 radio116821, AudioItem audioitem)
    {
        radio = radio116821;
        item = audioitem;
    }

    final Radio116821 radio;
    final AudioItem item;
}
