package com.brivitro.classic;

final class TrackInfoResultHandler implements InfoCallback {
	TrackInfoResultHandler(Radio116827 activity, AudioItem item) {
		pRoot = activity;
		pItem = item;
	}

	@Override
	public void onTrackInfo(TrackInfo info) {
		pRoot.removeDialog(3);
		
		pRoot.trackInfoItem = null;

		// The title and description always come from the item, not from the looked-up info.
		pRoot.trackInfoTitle = pItem.getTitle();
		
		// A null result still opens the dialog, with artist, album and year left empty.
		if (info != null) {
			pRoot.trackInfoArtist = info.getArtist();
			pRoot.trackInfoAlbum = info.getAlbum();
			pRoot.trackInfoYear = info.getYear();
		} else {
			pRoot.trackInfoArtist = "";
			pRoot.trackInfoAlbum = "";
			pRoot.trackInfoYear = "";
		}
		
		pRoot.trackInfoShoutcast = "";
		pRoot.trackInfoDescription = pItem.getDescription();
		
		pRoot.trackInfoScrollY = 0;

		pRoot.showingTrackInfo = true;
		pRoot.trackInfoTask = null;
		pRoot.showDialog(2);
	}
	
	private final Radio116827 pRoot;
	private final AudioItem pItem;
}
