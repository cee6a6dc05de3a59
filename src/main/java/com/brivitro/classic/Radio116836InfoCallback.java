/*
 * Receives fetched TrackInfo for an item and shows it. Steps: close progress dialog 3, drop the
 * task, fill the activity's track-info fields from the item and the info, reset the scroll, mark
 * the dialog shown, clear the pending item, then open dialog 2.
 */
package com.brivitro.classic;

final class Radio116836InfoCallback
    implements InfoCallback
{

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        activity.removeDialog(3);
        Radio116836.clearTrackInfoTask(activity);
        activity.mTrackInfoTitle = item.getTitle();
        // A null result leaves artist, album and year as empty strings, so only the title and
        // description show.
        if(trackInfo != null)
        {
            activity.mTrackInfoArtist = trackInfo.getArtist();
            activity.mTrackInfoAlbum = trackInfo.getAlbum();
            activity.mTrackInfoYear = trackInfo.getYear();
        } else
        {
            activity.mTrackInfoArtist = "";
            activity.mTrackInfoAlbum = "";
            activity.mTrackInfoYear = "";
        }
        activity.mTrackInfoShoutcast = "";
        activity.mTrackInfoDescription = item.getDescription();
        Radio116836.resetTrackInfoScroll(activity);
        activity.mShowingTrackInfo = true;
        Radio116836.clearPendingItem(activity);
        activity.showDialog(2);
    }

    Radio116836InfoCallback(Radio116836 activity, AudioItem audioItem)
    {
        this.activity = activity;
        item = audioItem;
    }

    final Radio116836 activity;
    final AudioItem item;
}
