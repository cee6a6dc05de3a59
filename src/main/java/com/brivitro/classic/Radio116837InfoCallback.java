/*
 * Receives fetched TrackInfo for an item and shows it in dialog 2. It fills the activity's
 * track-info fields from the item and the info and resets the scroll to the top. The pending task
 * is dropped just before the dialog opens.
 */
package com.brivitro.classic;

final class Radio116837InfoCallback
    implements InfoCallback
{

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        // Dialog 3 goes and the pending item is cleared first; every field is then set, so no value
        // from an earlier track survives.
        activity.removeDialog(3);
        activity.trackInfoItem = null;
        activity.trackInfoTitle = item.getTitle();
        // A null result gives empty artist, album and year, so only the title and description
        // show.
        if(trackInfo != null)
        {
            activity.trackInfoArtist = trackInfo.getArtist();
            activity.trackInfoAlbum = trackInfo.getAlbum();
            activity.trackInfoYear = trackInfo.getYear();
        } else
        {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        // The task reference is cleared after the fields are filled and before dialog 2 opens.
        activity.trackInfoTask = null;
        activity.showDialog(2);
    }

    Radio116837InfoCallback(Radio116837 activity, AudioItem audioItem)
    {
        this.activity = activity;
        item = audioItem;
    }

    final Radio116837 activity;
    final AudioItem item;
}
