/*
 * Closes dialog 3 on Radio116827 and shows the unable_to_get_track_info toast for a long duration;
 * trackInfoTask and trackInfoItem are left as they are.
 */
package com.brivitro.classic;

import android.widget.Toast;

final class TrackInfoErrorRunnable3 implements Runnable {
	TrackInfoErrorRunnable3(Radio116827 activity)
   {
      radio = activity;
   }

	public void 	run() 
   {
      radio.removeDialog(3);
      Toast.makeText(radio, R.string.unable_to_get_track_info, 
                     Toast.LENGTH_LONG).show(); 
	}
	
	private final Radio116827 radio;

}
