/*
 * Holds an audio item and its stream status from construction until run hands both to the
 * activity's track info fields and dialogs on a later call.
 */
package com.brivitro.classic;

final class Radio116812ShowInfoRunnable
        implements Runnable
{
    Radio116812ShowInfoRunnable( final Radio116812 activity,
                                 final AudioItem audioItem,
                                 final StreamInfo streamInfo )
    {
        this.activity = activity;
        item = audioItem;
        info = streamInfo;
    }


    final Radio116812 activity;

    final AudioItem item;

    final StreamInfo info;


    /**
     * Closes dialog 3 and shows the live stream's status in dialog 2, scrolled to the top.
     */
    public final void run()
    {
        activity.removeDialog( 3 );
        // Runs before showDialog(2), so whatever setTrackInfo sets from item and info is in place
        // when dialog 2 opens.
        activity.setTrackInfo( item, info );
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog( 2 );
    }
}
