package com.brivitro.classic;

final class ShowTrackAltRunnable implements Runnable {
	 ShowTrackAltRunnable(Radio116828 activity, 
                     AudioItem item, StreamInfo info)
   {
      pRoot = activity;
      pItem = item;
      pInfo = info;
   }

	public void 	run() 
   {
      // Dialog 3 goes first; track info is posted and prepared before dialog 2 opens, and the
      // title is set last.
      pRoot.removeDialog(3);
      pRoot.setTrackInfo(pItem, pInfo);
      pRoot.trackInfoScrollY = 0;
      pRoot.showingTrackInfo = true;
      pRoot.showDialog(2);
      pRoot.setTrackTitle(pItem.getUri());
   }
	
	private final Radio116828 pRoot;
	private final AudioItem pItem;
	private final StreamInfo pInfo;
}
