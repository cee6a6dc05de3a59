/*
 * Scrolls the given ScrollView to Radio116826's saved trackInfoScrollY, with the horizontal offset
 * always 0.
 */
package com.brivitro.classic;

import android.widget.ScrollView;

final class ScrollToOffsetRunnable implements Runnable {
	ScrollToOffsetRunnable(Radio116826 activity, ScrollView view) {
		radio = activity;
		scrollView = view;
	}

	@Override
	public void run() {
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}

	private final Radio116826 radio;
	private final ScrollView scrollView;

}
