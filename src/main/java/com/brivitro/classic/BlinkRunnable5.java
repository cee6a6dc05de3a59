package com.brivitro.classic;

import android.view.View;

final class BlinkRunnable5 implements Runnable {
	BlinkRunnable5(Radio116827 activity) {
		pRoot = activity;
	}

	@Override
	public void run() {
		// Shows the time when blinkVisible is true, then flips it, so repeated runs make the
		// view blink.
		if (pRoot.timeCurrentView != null) {
	    	boolean setting = pRoot.blinkVisible;
	    	if (setting == true)
	    		pRoot.timeCurrentView.setVisibility(View.VISIBLE);
	    	else
	    		pRoot.timeCurrentView.setVisibility(View.INVISIBLE);
	    	pRoot.blinkVisible = pRoot.blinkVisible ? false : true;
		}
	}
	
	private Radio116827 pRoot;

}
