/*
 * Scrolls the given ScrollView to Radio116832's trackInfoScrollY with x at 0. The offset is read
 * when the runnable runs, not when it is built.
 */
package com.brivitro.classic;

import android.widget.ScrollView;

final class ScrollToPositionRunnableAlt implements Runnable
{
    final Radio116832 radio;
    final ScrollView scrollView;

    ScrollToPositionRunnableAlt(Radio116832 r, ScrollView scrollView)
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
