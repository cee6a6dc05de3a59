package com.brivitro.classic;

final class ShowTrackInfoRunnable implements Runnable {
	ShowTrackInfoRunnable(Radio116827 activity, AudioItem item)
   {
      radio = activity;
      this.item = item;
   }

	/**
	 * Opens dialog 2 with only the item's title and description; the other fields are blank and
	 * the task is cleared.
	 */
	public void 	run() 
	{
		radio.removeDialog(3);
		radio.trackInfoItem = null;
		radio.trackInfoTask = null; 
		
		radio.trackInfoTitle = item.getTitle();
     	radio.trackInfoArtist = "";
     	radio.trackInfoAlbum = "";
     	radio.trackInfoYear = "";
     	radio.trackInfoShoutcast = "";
     	radio.trackInfoDescription = item.getDescription();
     	
     	radio.trackInfoScrollY = 0;

		radio.showingTrackInfo = true; 
     	radio.showDialog(2);
	}
	
	private final Radio116827 radio;
	private final AudioItem item;
}
