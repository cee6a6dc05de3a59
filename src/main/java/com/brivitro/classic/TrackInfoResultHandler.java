package com.brivitro.classic;

final class TrackInfoResultHandler implements TrackInfoListener {
	TrackInfoResultHandler(Radio116827 activity, AudioItem item) {
		pRoot = activity;
		pItem = item;
	}

	@Override
	public void onTrackInfo(TrackInfo info) {
		pRoot.removeDialog(3);
		
		Radio116827.clearTrackInfo(pRoot);

		// The title and url always come from the item, not from the looked-up info.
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
		pRoot.trackInfoUrl = pItem.getUrl();
		
		Radio116827.prepareTrackInfoDialog(pRoot);

		pRoot.showingTrackInfo = true;
		Radio116827.clearTrackInfoTask(pRoot);
		pRoot.showDialog(2);
	}
	
	private final Radio116827 pRoot;
	private final AudioItem pItem;
}
