package com.brivitro.classic;

import android.view.View;

final class BlinkRunnable5 implements Runnable {
	BlinkRunnable5(Radio116827 activity) {
		radio = activity;
	}

	@Override
	public void run() {
		// Shows the time when blinkVisible is true, then flips it, so repeated runs make the
		// view blink.
		if (radio.timeCurrentView != null) {
	    	if (radio.blinkVisible)
	    		radio.timeCurrentView.setVisibility(View.VISIBLE);
	    	else
	    		radio.timeCurrentView.setVisibility(View.INVISIBLE);
	    	radio.blinkVisible = radio.blinkVisible ? false : true;
		}
	}
	
	private Radio116827 radio;

}
