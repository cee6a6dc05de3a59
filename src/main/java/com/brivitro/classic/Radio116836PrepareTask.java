/*
 * Ends a pending track-info request and opens dialog 2 built from the item alone, with no fetched
 * info. The task and pending item are cleared before the fields are filled, and the scroll
 * position is reset to the top.
 */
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
        // Opens dialog 2 with only the title and description filled; artist, album, year and the remaining
        // field stay empty.
        activity.removeDialog(3);
        Radio116836.clearTrackInfoTask(activity);
        Radio116836.clearPendingItem(activity);
        activity.mTrackInfoTitle = item.getTitle();
        activity.mTrackInfoArtist = "";
        activity.mTrackInfoAlbum = "";
        activity.mTrackInfoYear = "";
        activity.mTrackInfoShoutcast = "";
        activity.mTrackInfoDescription = item.getDescription();
        Radio116836.resetTrackInfoScroll(activity);
        // The flag is raised before showDialog. The dismiss and cancel listeners lower it again.
        activity.mShowingTrackInfo = true;
        activity.showDialog(2);
    }

    final Radio116836 activity;
    final AudioItem item;
}
