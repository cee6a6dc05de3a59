/*
 * Receives the tags that a track-info task read for one AudioItem. It fills the Radio116822
 * screen's track-info fields from those tags and from the item, then replaces dialog 3 with dialog
 * 2.
 */
package com.brivitro.classic;

final class TrackLoadCallback implements InfoCallback {
    final Radio116822 activity;
    final AudioItem item;

    TrackLoadCallback(Radio116822 radio116822, AudioItem audioitem) {
        activity = radio116822;
        item = audioitem;
    }

    @Override
    public void onTrackInfo(TrackInfo trackinfo) {
        activity.removeDialog(3);
        Radio116822.clearCurrentTask(activity);
        // Title and description always come from the item, never from the tags.
        activity.trackInfoTitle = item.getTitle();
        // A null result still opens dialog 2. Artist, album and year are blanked so that values
        // from an earlier track never show.
        if (trackinfo != null) {
            activity.trackInfoArtist = trackinfo.getArtist();
            activity.trackInfoAlbum = trackinfo.getAlbum();
            activity.trackInfoYear = trackinfo.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        // Always blanked here, because a TrackInfo has no shoutcast field to copy.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        Radio116822.resetTrackInfoScroll(activity);
        activity.showingTrackInfo = true;
        // Runs after the fields are set and the flag is raised, just before the dialog opens.
        Radio116822.clearPendingItem(activity);
        activity.showDialog(2);
    }
}
