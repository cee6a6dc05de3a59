/*
 * Handles the result of a track info fetch for one item: closes dialog 3, clears the pending task
 * and item, copies artist, album and year into the activity's trackInfo fields and opens dialog 2.
 */
package com.brivitro.classic;

final class Radio116813InfoCallback
        implements InfoCallback
{
    Radio116813InfoCallback( final Radio116813 activity,
                             final AudioItem item )
    {
        this.activity = activity;
        this.item = item;
    }


    final Radio116813 activity;

    final AudioItem item;


    /**
     * Closes dialog 3, fills the track info fields for the item and opens dialog 2. Title and
     * description always come from the item.
     */
    public final void onTrackInfo( final TrackInfo trackInfo )
    {
        activity.removeDialog( 3 );

        activity.pendingTask = null;

        activity.trackInfoTitle = item.getTitle();

        // A null trackInfo blanks artist, album and year rather than keeping values from an
        // earlier track.
        if ( trackInfo != null )
        {
            activity.trackInfoArtist = trackInfo.getArtist();
            activity.trackInfoAlbum = trackInfo.getAlbum();
            activity.trackInfoYear = trackInfo.getYear();
        }
        else
        {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }

        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        // Zero puts the dialog at the top, since the scroll runnable applies trackInfoScrollY when
        // the dialog is shown.
        activity.trackInfoScrollY = 0;

        // Set before showDialog so the dismiss and cancel listeners that clear it match this
        // dialog.
        activity.showingTrackInfo = true;

        activity.pendingItem = null;
        activity.showDialog( 2 );
    }
}
