/*
 * Fills the activity's track-info fields from a fetched result and the item, clears the pending
 * fetch, then swaps progress dialog 3 for info dialog 2.
 */
package com.brivitro.classic;

final class AudioItemInfoCallback
	implements InfoCallback
{
	final Radio116825 radio;
	final AudioItem item;

	AudioItemInfoCallback(Radio116825 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	public final void onTrackInfo(TrackInfo trackInfo)
	{
		radio.removeDialog(3);
		radio.trackInfoTask = null;
		radio.trackInfoTitle = item.getTitle();
		// A null result leaves artist, album and year empty, so dialog 2 still opens with the
		// title and description.
		if (trackInfo != null)
		{
			radio.trackInfoArtist = trackInfo.getArtist();
			radio.trackInfoAlbum = trackInfo.getAlbum();
			radio.trackInfoYear = trackInfo.getYear();
		} else
		{
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.gettingTrackInfoItem = null;
		radio.showDialog(2);
	}
}
