package com.brivitro.classic;

/**
 * Opens dialog 2 with only the item's title and description, and every other track info field empty.
 */
final class ShowTrackInfoTask
        implements Runnable
{

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        radio.trackInfoTask = null;
        // The pending item is cleared before the fields are filled.
        radio.pendingItem = null;
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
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
