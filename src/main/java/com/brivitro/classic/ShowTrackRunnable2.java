package com.brivitro.classic;

final class ShowTrackRunnable2 implements Runnable {
	 ShowTrackRunnable2(Radio116827 activity, 
                     AudioItem item, StreamInfo info)
   {
      radio = activity;
      pItem = item;
      pInfo = info;
   }

	public void 	run() 
   {
      // Dialog 3 is removed first; track info is applied and prepared before dialog 2 is shown,
      // and the title is set last.
      radio.removeDialog(3);
      radio.fillTrackInfo(pItem, pInfo);
      radio.trackInfoScrollY = 0;
      radio.showingTrackInfo = true;
      radio.showDialog(2);
      radio.setTrackTitle(pItem.getUri());
   }
	
	private final Radio116827 radio;
	private final AudioItem pItem;
	private final StreamInfo pInfo;
}
