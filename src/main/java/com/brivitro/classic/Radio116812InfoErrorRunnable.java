/*
 * Closes dialog 3 and shows a long toast saying track info could not be fetched; it touches
 * dialogs and toasts, so it must run on the main thread.
 */
package com.brivitro.classic;

import android.widget.Toast;

final class Radio116812InfoErrorRunnable
        implements Runnable
{
    Radio116812InfoErrorRunnable( final Radio116812 activity )
    {
        this.activity = activity;
    }


    final Radio116812 activity;


    public final void run()
    {
        activity.removeDialog( 3 );
        Toast.makeText( activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG ).show();
    }
}
