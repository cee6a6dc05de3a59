package com.brivitro.classic;

/**
 * Receives the result of loading stream info for one item and hands it to the activity for
 * display.
 */
final class Radio116812ItemListener
        implements ItemCallback
{
    Radio116812ItemListener( final Radio116812 activity,
                             final AudioItem item )
    {
        this.activity = activity;
        this.item = item;
    }


    final Radio116812 activity;

    final AudioItem item;


    public final void onLoaded( final StreamInfo streamInfo )
    {
        activity.showTrackInfo( item, streamInfo );
    }


    public final void onError( final String url,
                               final int errorCode )
    {
        // Only error codes -3 and -1 keep the URL, stored as lastBadHtml. Other codes are
        // dropped.
        switch ( errorCode )
        {
            case -3:
            case -1:
                activity.lastBadHtml = url;
                break;
        }

        // The fetch is over: dialog 3 closes with the unable_to_get_track_info toast.
        activity.infoTask = null;
        activity.trackItemPending = null;
        new Radio116812InfoErrorRunnable( activity ).run();
    }
}
