package com.brivitro.classic;

final class ShowTrackRunnable2 implements Runnable {
	 ShowTrackRunnable2(Radio116827 activity, 
                     AudioItem item, StreamInfo info)
   {
      pRoot = activity;
      pItem = item;
      pInfo = info;
   }

	public void 	run() 
   {
      // Dialog 3 is removed first; track info is applied and prepared before dialog 2 is shown,
      // and the title is set last.
      pRoot.removeDialog(3);
      pRoot.fillTrackInfo(pItem, pInfo);
      pRoot.trackInfoScrollY = 0;
      pRoot.showingTrackInfo = true;
      pRoot.showDialog(2);
      pRoot.setTrackTitle(pItem.getUri());
   }
	
	private final Radio116827 pRoot;
	private final AudioItem pItem;
	private final StreamInfo pInfo;
}
