/*
 * Scrolls its ScrollView to the radio's stored trackInfoScrollY with x fixed at 0; the offset is
 * read when run executes, not at construction.
 */
package com.brivitro.classic;

import android.widget.ScrollView;

final class ScrollToPositionTask
        implements Runnable
{

    @Override
    public final void run()
    {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }

    ScrollToPositionTask(Radio116820 radio116820, ScrollView scrollview)
    {
        radio = radio116820;
        scrollView = scrollview;
    }

    final Radio116820 radio;
    final ScrollView scrollView;
}
