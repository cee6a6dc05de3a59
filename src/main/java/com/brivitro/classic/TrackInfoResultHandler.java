/*
 * Receives a track-info lookup for one item and displays it: dialog 3 closes, Radio116827's
 * track-info fields are filled, the scroll resets, and dialog 2 opens with showingTrackInfo set
 * and the task cleared.
 */
package com.brivitro.classic;

final class TrackInfoResultHandler implements InfoCallback {
	TrackInfoResultHandler(Radio116827 activity, AudioItem item) {
		radio = activity;
		this.item = item;
	}

	@Override
	public void onTrackInfo(TrackInfo info) {
		radio.removeDialog(3);
		
		radio.trackInfoItem = null;

		// The title and description always come from the item, not from the looked-up info.
		radio.trackInfoTitle = item.getTitle();
		
		// A null info blanks artist, album and year instead of keeping values from an earlier
		// track.
		if (info != null) {
			radio.trackInfoArtist = info.getArtist();
			radio.trackInfoAlbum = info.getAlbum();
			radio.trackInfoYear = info.getYear();
		} else {
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}
		
		// The shoutcast field is blank on every call to this handler.
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		
		radio.trackInfoScrollY = 0;

		radio.showingTrackInfo = true;
		radio.trackInfoTask = null;
		radio.showDialog(2);
	}
	
	private final Radio116827 radio;
	private final AudioItem item;
}
