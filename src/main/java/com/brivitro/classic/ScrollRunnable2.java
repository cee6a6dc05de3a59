/*
 * Scrolls the given scroll view vertically to the activity's saved track-info offset, keeping x at
 * 0.
 */
package com.brivitro.classic;

import android.widget.ScrollView;

final class ScrollRunnable2
	implements Runnable
{
	final Radio116825 radio;
	final ScrollView view;

	ScrollRunnable2(Radio116825 radio, ScrollView scrollView)
	{
		this.radio = radio;
		view = scrollView;
	}

	public final void run()
	{
		view.scrollTo(0, radio.trackInfoScrollY);
	}
}
