/*
 * Closes dialog 3, fills the track info from the loaded stream info through setTrackInfo, shows
 * dialog 2 from the top, then starts the item playing at its place in the playlist.
 */
package com.brivitro.classic;

final class Radio116813PlayAfterLoadRunnable
        implements Runnable
{
    Radio116813PlayAfterLoadRunnable( final Radio116813 activity,
                                      final AudioItem audioItem,
                                      final StreamInfo streamInfo )
    {
        this.activity = activity;
        item = audioItem;
        info = streamInfo;
    }


    final Radio116813 activity;

    final AudioItem item;

    final StreamInfo info;


    public final void run()
    {
        activity.removeDialog( 3 );
        activity.setTrackInfo( item, info );
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog( 2 );
        // The index is looked up by URI when this runs rather than stored earlier, so it follows
        // the item's current position; activity.playlist must be non-null here.
        activity.playTrackAt( activity.playlist.indexOfUri( item.getUri() ) );
    }
}
