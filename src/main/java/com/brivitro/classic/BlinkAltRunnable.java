package com.brivitro.classic;

import android.view.View;

final class BlinkAltRunnable implements Runnable {
	BlinkAltRunnable(Radio116828 activity) {
		pRoot = activity;
	}

	@Override
	public void run() {
		// Shows the time when blinkVisible is true, then flips it, so repeated runs make the view
		// blink.
		if (pRoot.currentTimeView
 != null) {
	    	boolean setting = pRoot.blinkVisible;
	    	if (setting == true)
	    		pRoot.currentTimeView
.setVisibility(View.VISIBLE);
	    	else
	    		pRoot.currentTimeView
.setVisibility(View.INVISIBLE);
	    	pRoot.blinkVisible = pRoot.blinkVisible ? false : true;
		}
	}
	
	private Radio116828 pRoot;

}
