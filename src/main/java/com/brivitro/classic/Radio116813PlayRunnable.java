package com.brivitro.classic;

final class Radio116813PlayRunnable
        implements Runnable
{
    Radio116813PlayRunnable( final Radio116813 activity,
                             final AudioItem item )
    {
        this.activity = activity;
        this.item = item;
    }


    final Radio116813 activity;

    final AudioItem item;


    /**
     * Closes dialog 3 and shows dialog 2 with only the item's title and description. State is cleared
     * and reset before the fields are set.
     */
    public final void run()
    {
        activity.removeDialog( 3 );

        activity.pendingTask = null;
        activity.pendingItem = null;

        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;

        activity.showingTrackInfo = true;
        activity.showDialog( 2 );
    }
}
