/*
 * Scrolls the given ScrollView to Radio116831's trackInfoScrollY, keeping x at 0. The offset is
 * read when the runnable runs, not when it is built.
 */
package com.brivitro.classic;

import android.widget.ScrollView;

final class ScrollToPositionRunnable3 implements Runnable
{
    final Radio116831 radio;
    final ScrollView scrollView;

    ScrollToPositionRunnable3(Radio116831 r, ScrollView scrollView)
    {
        this.radio = r;
        this.scrollView = scrollView;
    }

    @Override
    public final void run()
    {
        this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
