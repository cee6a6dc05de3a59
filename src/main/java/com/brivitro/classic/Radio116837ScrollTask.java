/*
 * Scrolls the track-info view to the saved vertical offset trackInfoScrollY, with x held at 0.
 */
package com.brivitro.classic;

import android.widget.ScrollView;

final class Radio116837ScrollTask
    implements Runnable
{

    @Override
    public final void run()
    {
        view.scrollTo(0, activity.trackInfoScrollY);
    }

    Radio116837ScrollTask(Radio116837 activity, ScrollView scrollView)
    {
        this.activity = activity;
        view = scrollView;
    }

    final Radio116837 activity;
    final ScrollView view;
}
