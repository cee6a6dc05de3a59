package com.brivitro.classic;

final class ShowTrackInfoRunnable implements Runnable {
	ShowTrackInfoRunnable(Radio116827 activity, AudioItem item)
   {
      pRoot = activity;
      pItem = item;
   }

	/**
	 * Opens dialog 2 with only the item's title and description; the other fields are blank and
	 * the task is cleared.
	 */
	public void 	run() 
	{
		pRoot.removeDialog(3);
		pRoot.trackInfoItem = null;
		pRoot.trackInfoTask = null; 
		
		pRoot.trackInfoTitle = pItem.getTitle();
     	pRoot.trackInfoArtist = "";
     	pRoot.trackInfoAlbum = "";
     	pRoot.trackInfoYear = "";
     	pRoot.trackInfoShoutcast = "";
     	pRoot.trackInfoDescription = pItem.getDescription();
     	
     	pRoot.trackInfoScrollY = 0;

		pRoot.showingTrackInfo = true; 
     	pRoot.showDialog(2);
	}
	
	private final Radio116827 pRoot;
	private final AudioItem pItem;
}
