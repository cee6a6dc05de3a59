/*
 * Scrolls the given ScrollView to Radio116827's saved trackInfoScrollY, with the horizontal offset
 * always 0.
 */
package com.brivitro.classic;

import android.widget.ScrollView;

final class ScrollToOffsetAltRunnable implements Runnable {
	ScrollToOffsetAltRunnable(Radio116827 activity, ScrollView view) {
		radio = activity;
		scrollView = view;
	}

	@Override
	public void run() {
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}

	private final Radio116827 radio;
	private final ScrollView scrollView;

}
