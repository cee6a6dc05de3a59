package com.brivitro.classic;

/**
 * Closes dialog 3, shows the stream metadata scrolled to the top, opens dialog 2, and then sets
 * the title from the item's id.
 */
final class TrackLoadedRunnable
        implements Runnable
{

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        radio.setStreamTrackInfo(item, streamInfo);
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        radio.setTrackTitle(item.getUri());
    }

    TrackLoadedRunnable(Radio116820 radio116820, AudioItem audioitem, StreamInfo streaminfo)
    {
        radio = radio116820;
        item = audioitem;
        streamInfo = streaminfo;
    }

    final Radio116820 radio;
    final AudioItem item;
    final StreamInfo streamInfo;
}
