/*
 * Scrolls the track-info view to the saved vertical offset mTrackInfoScrollY, with x held at 0.
 */
package com.brivitro.classic;

import android.widget.ScrollView;

final class Radio116836ScrollTask
    implements Runnable
{

    @Override
    public final void run()
    {
        view.scrollTo(0, activity.mTrackInfoScrollY);
    }

    Radio116836ScrollTask(Radio116836 activity, ScrollView scrollView)
    {
        this.activity = activity;
        view = scrollView;
    }

    final Radio116836 activity;
    final ScrollView view;
}
