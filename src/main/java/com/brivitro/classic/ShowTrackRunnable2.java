/*
 * Replaces dialog 3 with dialog 2 on Radio116827. fillTrackInfo stores the info, the scroll resets
 * to the top and showingTrackInfo is set first, and the title is then set from the item's uri.
 */
package com.brivitro.classic;

final class ShowTrackRunnable2 implements Runnable {
	 ShowTrackRunnable2(Radio116827 activity, 
                     AudioItem item, StreamInfo info)
   {
      radio = activity;
      this.item = item;
      this.info = info;
   }

	public void 	run() 
   {
      radio.removeDialog(3);
      radio.fillTrackInfo(item, info);
      radio.trackInfoScrollY = 0;
      radio.showingTrackInfo = true;
      radio.showDialog(2);
      radio.setTrackTitle(item.getUri());
   }
	
	private final Radio116827 radio;
	private final AudioItem item;
	private final StreamInfo info;
}
