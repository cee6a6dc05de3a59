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
     * source always come from the item.
     */
    public final void onInfo( final TrackInfo trackInfo )
    {
        activity.removeDialog( 3 );

        Radio116813.clearTrackInfoState( activity );

        activity.trackInfoTitle = item.getTitle();

        // A null trackInfo leaves artist, album and year as empty strings.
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
        activity.trackInfoSource = item.getSource();
        Radio116813.setAlbumArt( activity );

        activity.showingTrackInfo = true;

        Radio116813.resetTrackInfo( activity );
        activity.showDialog( 2 );
    }
}
