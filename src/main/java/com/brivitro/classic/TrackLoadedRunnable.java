package com.brivitro.classic;

/**
 * Closes dialog 3, shows the stream metadata and progress indicator, opens dialog 2, and then sets
 * the title from the item's id.
 */
final class TrackLoadedRunnable
        implements Runnable
{

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        Radio116821.showTrackMetadata(radio, item, streamInfo);
        Radio116821.showProgressIndicator(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        Radio116821.setTrackTitle(radio, item.getId());
    }

    TrackLoadedRunnable(Radio116821 radio116821, AudioItem audioitem, StreamInfo streaminfo)
    {
        radio = radio116821;
        item = audioitem;
        streamInfo = streaminfo;
    }

    final Radio116821 radio;
    final AudioItem item;
    final StreamInfo streamInfo;
}
