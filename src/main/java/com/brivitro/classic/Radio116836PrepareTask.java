package com.brivitro.classic;

final class Radio116836PrepareTask
    implements Runnable
{

    Radio116836PrepareTask(Radio116836 activity, AudioItem audioItem)
    {
        this.activity = activity;
        item = audioItem;
    }

    @Override
    public final void run()
    {
        // Opens dialog 2 with only the title and URL filled; artist, album, year and the remaining
        // field stay empty.
        activity.removeDialog(3);
        activity.clearTrackInfo();
        activity.cancelUpdateProgress();
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoUrl = item.getUrl();
        activity.cleanupAndReport();
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }

    final Radio116836 activity;
    final AudioItem item;
}
