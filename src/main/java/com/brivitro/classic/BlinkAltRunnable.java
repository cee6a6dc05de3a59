package com.brivitro.classic;

import android.view.View;

final class BlinkAltRunnable implements Runnable {
	BlinkAltRunnable(Radio116828 activity) {
		pRoot = activity;
	}

	@Override
	public void run() {
		// Shows the time when bannerEnabled is true, then flips it, so repeated runs make the view
		// blink.
		if (pRoot.timeCurrentView != null) {
	    	boolean setting = pRoot.bannerEnabled;
	    	if (setting == true)
	    		pRoot.timeCurrentView.setVisibility(View.VISIBLE);
	    	else
	    		pRoot.timeCurrentView.setVisibility(View.INVISIBLE);
	    	pRoot.bannerEnabled = pRoot.bannerEnabled ? false : true;
		}
	}
	
	private Radio116828 pRoot;

}
