/*
 * Each run toggles the activity's current-time view between visible and invisible, then flips the
 * shared blinkVisible flag so the next run shows the opposite state.
 */
package com.brivitro.classic;

import android.view.View;

final class Radio116812BlinkRunnable
        implements Runnable
{
    Radio116812BlinkRunnable( final Radio116812 activity )
    {
        this.activity = activity;
    }


    final Radio116812 activity;


    public final void run()
    {
        if ( activity.timeCurrentView != null )
        {
            if ( activity.blinkVisible )
            {
                activity.timeCurrentView.setVisibility( View.VISIBLE );
            }
            else
            {
                activity.timeCurrentView.setVisibility( View.INVISIBLE );
            }

            // The flip happens only when the view exists, so runs without a view keep the blink
            // phase unchanged.
            activity.blinkVisible = !activity.blinkVisible;
        }
    }
}
