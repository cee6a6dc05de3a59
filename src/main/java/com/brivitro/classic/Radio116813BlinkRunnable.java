/*
 * Each run shows or hides the activity's currentTimeView according to blinkVisible, then inverts
 * the flag, so repeated runs make the time blink.
 */
package com.brivitro.classic;

import android.view.View;

final class Radio116813BlinkRunnable
        implements Runnable
{
    Radio116813BlinkRunnable( final Radio116813 activity )
    {
        this.activity = activity;
    }


    final Radio116813 activity;


    public final void run()
    {
        if ( activity.currentTimeView != null )
        {
            if ( activity.blinkVisible )
            {
                activity.currentTimeView.setVisibility( View.VISIBLE );
            }
            else
            {
                activity.currentTimeView.setVisibility( View.INVISIBLE );
            }

            // The flag flips only when the view exists, so runs made while the view is absent keep
            // the blink phase unchanged.
            activity.blinkVisible = !activity.blinkVisible;
        }
    }
}
