package com.brivitro.classic;

final class Radio116812PlayRunnable
        implements Runnable
{
    Radio116812PlayRunnable( final Radio116812 activity,
                             final AudioItem item )
    {
        this.activity = activity;
        this.item = item;
    }


    final Radio116812 activity;

    final AudioItem item;


    /**
     * Closes dialog 3 and shows dialog 2 with only the item's title and description. State is cleared
     * and reset before the fields are set.
     */
    public final void run()
    {
        activity.removeDialog( 3 );

        activity.infoTask = null;
        activity.trackItemPending = null;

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
