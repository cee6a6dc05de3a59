/*
 * Scrolls the given ScrollView back to the vertical offset kept in trackInfoScrollY, always at x
 * 0; the info paths reset that offset to 0 before showing dialog 2.
 */
package com.brivitro.classic;

import android.widget.ScrollView;

final class ScrollToPositionRunnable4 implements Runnable
{
    ScrollToPositionRunnable4(final Radio116833 radio, final ScrollView scrollView)
    {
    	this.radio = radio;
        this.scrollView = scrollView;
    }
    
    @Override
    public final void run()
    {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
    
    final Radio116833 radio;
    final ScrollView scrollView;
}
