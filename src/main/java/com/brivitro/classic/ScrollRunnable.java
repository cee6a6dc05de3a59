/*
 * Scrolls the given ScrollView to x 0 and the saved trackInfoScrollY offset, so a post restores
 * the view's vertical position.
 */
package com.brivitro.classic;

import android.widget.ScrollView;

final class ScrollRunnable implements Runnable
{
	final Radio116814 radio;
	final ScrollView view;
	
	ScrollRunnable( Radio116814 radio, ScrollView view )
	{
		this.radio = radio;
		this.view = view;
	}
	
	@Override
	public final void run()
	{
		view.scrollTo( 0, radio.trackInfoScrollY );
	}
}
