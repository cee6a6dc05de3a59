/*
 * Scrolls its ScrollView to the Radio116821 activity's trackInfoScrollY with x fixed at 0, reading
 * the offset only when run executes.
 */
package com.brivitro.classic;

import android.widget.ScrollView;

final class ScrollToPositionTaskCopy
        implements Runnable
{

    @Override
    public final void run()
    {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }

    ScrollToPositionTaskCopy(Radio116821 radio116821, ScrollView scrollview)
    {
        radio = radio116821;
        scrollView = scrollview;
    }

    final Radio116821 radio;
    final ScrollView scrollView;
}
