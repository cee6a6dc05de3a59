package com.brivitro.classic;

/**
 * Opens dialog 2 with only the item's title and image, and every other track info field empty.
 */
final class ShowTrackInfoTask
        implements Runnable
{

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        Radio116820.hideRefreshIndicator(radio);
        // The now-playing view is updated before the fields are filled.
        Radio116820.updateNowPlaying(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoImage = item.getImage();
        Radio116820.showRefreshIndicator(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }

    ShowTrackInfoTask(Radio116820 radio116820, AudioItem audioitem)
    {
        radio = radio116820;
        item = audioitem;
    }

    final Radio116820 radio;
    final AudioItem item;
}
