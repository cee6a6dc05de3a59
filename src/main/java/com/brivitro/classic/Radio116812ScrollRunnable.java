/*
 * Restores the given ScrollView's vertical offset from the activity's trackInfoScrollY, always at
 * horizontal offset 0; ScrollView clamps values beyond its content.
 */
package com.brivitro.classic;

import android.widget.ScrollView;

final class Radio116812ScrollRunnable
        implements Runnable
{
    Radio116812ScrollRunnable( final Radio116812 activity,
                               final ScrollView scrollView )
    {
        this.activity = activity;
        this.scrollView = scrollView;
    }


    final Radio116812 activity;

    final ScrollView scrollView;


    public final void run()
    {
        scrollView.scrollTo( 0, activity.trackInfoScrollY );
    }
}
