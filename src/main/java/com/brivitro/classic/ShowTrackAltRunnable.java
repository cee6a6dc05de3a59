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
      Radio116828.postTrackInfo(pRoot, pItem, pInfo);
      Radio116828.prepareTrackInfoDialog(pRoot);
      pRoot.showingTrackInfo = true;
      pRoot.showDialog(2);
      Radio116828.setTrackTitle(pRoot, pItem.getId());
   }
	
	private final Radio116828 pRoot;
	private final AudioItem pItem;
	private final StreamInfo pInfo;
}
