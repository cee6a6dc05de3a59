/*
 * Swaps dialog 3 for dialog 2 on Radio116828. The info is stored through setTrackInfo, the scroll
 * is reset and showingTrackInfo is set before the dialog shows, and the title then comes from the
 * item's uri.
 */
package com.brivitro.classic;

final class ShowTrackAltRunnable implements Runnable {
	 ShowTrackAltRunnable(Radio116828 activity, 
                     AudioItem item, StreamInfo info)
   {
      radio = activity;
      this.item = item;
      this.info = info;
   }

	public void 	run() 
   {
      radio.removeDialog(3);
      radio.setTrackInfo(item, info);
      radio.trackInfoScrollY = 0;
      radio.showingTrackInfo = true;
      radio.showDialog(2);
      radio.setTrackTitle(item.getUri());
   }
	
	private final Radio116828 radio;
	private final AudioItem item;
	private final StreamInfo info;
}
