package com.brivitro.classic;

final class Radio116837PrepareTask
    implements Runnable
{

    Radio116837PrepareTask(Radio116837 activity, AudioItem audioItem)
    {
        this.activity = activity;
        item = audioItem;
    }

    @Override
    public final void run()
    {
        // Opens dialog 2 with only the title and description filled; artist, album, year and the
        // status text stay empty.
        activity.removeDialog(3);
        activity.trackInfoItem = null;
        activity.trackInfoTask = null;
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }

    final Radio116837 activity;
    final AudioItem item;
}
