package com.brivitro.classic;

import android.view.View;

final class BlinkAltRunnable implements Runnable {
	BlinkAltRunnable(Radio116828 activity) {
		radio = activity;
	}

	@Override
	public void run() {
		// Shows the time when blinkVisible is true, then flips it, so repeated runs make the view
		// blink.
		if (radio.currentTimeView
 != null) {
	    	if (radio.blinkVisible)
	    		radio.currentTimeView
.setVisibility(View.VISIBLE);
	    	else
	    		radio.currentTimeView
.setVisibility(View.INVISIBLE);
	    	radio.blinkVisible = radio.blinkVisible ? false : true;
		}
	}
	
	private Radio116828 radio;

}
